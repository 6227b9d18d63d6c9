/*
 * Server stand-in routes: case discussions (table discussions, each row holding its
 * comments), the case folder (case_categories; cases, each row holding its courses and their
 * attachments; course_types) and the schedule (schedules). Folder and schedule rows belong to a
 * uid. Old-family replies as AccountRoutes'. Discussion ids start at 401, apart from the other
 * content that info/comment serves, so that route hands every other id on.
 */
package server;

import static server.AccountRoutes.result;
import static server.DoctorServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Registers discussion, case-folder and schedule handlers on DoctorServer over the shared Store,
 * with case and schedule lookups combining mine(r), which matches a row's uid to the request's,
 * with id(key, value) predicates. Discussions and cases keep their comments and courses nested in
 * the row, and a new nested id is one more than the largest present, or 1 when there are none, so
 * comment ids 1 and 3 give 4. info/comment wraps whatever srv.handler returns for that path when
 * register runs, so the route it falls back to must be registered first, or other ids get 内容不存在.
 */
class CaseRoutes {
	static final int PAGE = 10;
	static final String[] CASE_FIELDS = {"visit_date", "name", "sex", "birthday", "age", "patient_id", "mobile",
			"record_no", "diagnosis", "conditions"};

	static Predicate<JsonObject> mine(DoctorServer.Request r) {
		return o -> o.get("uid").getAsString().equals(r.get("uid"));
	}

	static Predicate<JsonObject> id(String key, String value) {
		return o -> o.get(key).getAsString().equals(value);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** A discussion as its lists show it: without its comments, with their count. */
	static JsonObject content(JsonObject d) {
		JsonObject c = d.deepCopy();
		c.remove("comments");
		c.addProperty("comment_num", d.getAsJsonArray("comments").size());
		return c;
	}

	/** The attachments sent as att_path "url[::type::duration]" with att_type. */
	static JsonArray attachments(DoctorServer.Request r) {
		List<String> paths = r.all("att_path"), types = r.all("att_type");
		JsonArray out = new JsonArray();
		for (int i = 0; i < paths.size(); i++) {
			String[] p = paths.get(i).split("::");
			out.add(obj("att_url", p[0], "att_type", Integer.parseInt(i < types.size() ? types.get(i) : "0"),
					"duration", p.length > 2 ? p[2] : "", "shortcut_url", ""));
		}
		return out;
	}

	static JsonObject course(DoctorServer.Request r, int courseId) {
		return obj("course_id", courseId, "course_visit_date", r.get("course_visit_date"), "course_type",
				r.get("course_type"), "memo", r.get("memo"), "course_att", attachments(r));
	}

	/** The user's schedules grouped by the date they begin, for the dates the test accepts. */
	static JsonArray days(Store s, DoctorServer.Request r, Predicate<String> day) {
		TreeMap<String, JsonArray> byDate = new TreeMap<>();
		for (JsonObject o : s.find("schedules", mine(r))) {
			String date = o.get("begin_time").getAsString().split(" ")[0];
			if (day.test(date)) byDate.computeIfAbsent(date, d -> new JsonArray()).add(o);
		}
		JsonArray out = new JsonArray();
		byDate.forEach((date, list) -> out.add(obj("schedule_date", date, "schedules", list)));
		return out;
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;
		srv.route("disscuss/list", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement d : s.table("discussions")) list.add(obj("content", content(d.getAsJsonObject())));
			return obj("newsList", list);
		});
		srv.route("disscuss/detail", r -> {
			JsonObject d = s.byId("discussions", r.get("id"));
			if (d == null) return result(0, "病例不存在");
			return obj("comment_count", d.getAsJsonArray("comments").size(), "content", content(d), "commentlist",
					d.get("comments"), "weburl", "page/discussion?id=" + r.get("id"), "answerurl", "page/answer?id=" + r.get("id"));
		});
		srv.route("page/discussion", r -> {
			JsonObject d = s.byId("discussions", r.get("id"));
			return d == null ? "" : "<h3>" + d.get("title").getAsString() + "</h3><p>" + d.get("subhead").getAsString() + "</p>";
		});
		srv.route("page/answer", r -> {
			JsonObject d = s.byId("discussions", r.get("id"));
			return d == null || !d.has("answer") ? "" : "<h3>" + d.get("expert").getAsString() + "</h3><p>" + d.get("answer").getAsString() + "</p>";
		});
		Function<DoctorServer.Request, Object> otherComments = srv.handler("info/comment");
		srv.route("info/comment", r -> {
			JsonObject d = s.byId("discussions", r.get("cid"));
			if (d == null) return otherComments != null ? otherComments.apply(r) : result(0, "内容不存在");
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return result(0, "请先登录");
			if (r.get("txt").trim().isEmpty()) return result(0, "请输入评论内容");
			JsonArray comments = d.getAsJsonArray("comments");
			if (r.getInt("reply_id", 0) != 0) {
				for (JsonElement c : comments) {
					if (c.getAsJsonObject().get("id").getAsInt() == r.getInt("reply_id", 0)) {
						c.getAsJsonObject().getAsJsonArray("subcomment").add(obj("reply", u.get("cname"), "txt", r.get("txt")));
						return result(1, "回复成功");
					}
				}
				return result(0, "评论不存在");
			}
			int next = 1;
			for (JsonElement c : comments) next = Math.max(next, c.getAsJsonObject().get("id").getAsInt() + 1);
			comments.add(obj("id", next, "uid", u.get("uid"), "reply", u.get("cname"), "avatar", u.get("avatar"), "authen",
					u.get("authen"), "txt", r.get("txt"), "release_date", today(), "subcomment", new JsonArray()));
			return result(1, "评论成功");
		});
		srv.route("api/casediscussion/search", r -> {
			List<JsonObject> found = s.find("discussions", d -> d.get("title").getAsString().contains(r.get("keyword").trim()));
			JsonArray page = new JsonArray();
			for (int i = Math.max(0, r.getInt("offset", 0)); i < found.size() && page.size() < PAGE; i++) {
				JsonObject d = found.get(i);
				page.add(obj("id", d.get("id"), "title", d.get("title"), "titleImg", d.get("title_img"), "inTime",
						d.get("release_date"), "visits", d.get("visits"), "commentNum", d.getAsJsonArray("comments").size()));
			}
			return DoctorServer.envelope(true, "", obj("caseDiscussions", page));
		});

		srv.route("case/categoty", r -> {
			if (AccountRoutes.user(s, r) == null) return result(0, "请先登录");
			JsonArray out = new JsonArray();
			for (JsonObject c : s.find("case_categories", mine(r))) {
				int num = s.find("cases", mine(r).and(id("type_id", c.get("id").getAsString()))).size();
				out.add(obj("id", c.get("id"), "name", c.get("name"), "num", num));
			}
			return out;
		});
		srv.route("case/addcat", r -> {
			if (AccountRoutes.user(s, r) == null) return result(0, "请先登录");
			if (r.get("name").trim().isEmpty()) return result(0, "请输入分类的名字");
			s.insert("case_categories", obj("uid", r.get("uid"), "name", r.get("name")));
			return result(1, "添加成功");
		});
		srv.route("case/editcat", r -> {
			JsonObject c = s.first("case_categories", mine(r).and(id("id", r.get("id"))));
			if (c == null) return result(0, "分类不存在");
			if (r.get("name").trim().isEmpty()) return result(0, "请输入要修改的名字");
			c.addProperty("name", r.get("name"));
			return result(1, "修改成功");
		});
		srv.route("case/delcat", r -> s.remove("case_categories", mine(r).and(id("id", r.get("id"))))
				? result(1, "删除成功") : result(0, "分类不存在"));
		srv.route("case/list", r -> {
			String k = r.get("keyword");
			Predicate<JsonObject> p = r.params.containsKey("keyword")
					? o -> o.get("name").getAsString().contains(k) || o.get("diagnosis").getAsString().contains(k)
					: id("type_id", r.get("cat_id"));
			if (r.params.containsKey("openId")) p = p.and(o -> o.has("openId") && id("openId", r.get("openId")).test(o));
			JsonArray out = new JsonArray();
			for (JsonObject o : s.find("cases", mine(r).and(p))) out.add(obj("id", o.get("id"), "name", o.get("name")));
			return out;
		});
		srv.route("case/detail", r -> {
			JsonObject k = s.first("cases", mine(r).and(id("id", r.get("id"))));
			if (k == null) return result(0, "病例不存在");
			JsonObject c = k.deepCopy();
			c.remove("case_courses");
			JsonObject cat = s.byId("case_categories", k.get("type_id").getAsString());
			c.addProperty("case_type", cat == null ? "" : cat.get("name").getAsString());
			String sex = k.get("sex").getAsString();
			c.addProperty("sex", sex.equals("1") ? "男" : sex.equals("0") ? "女" : "");
			c.addProperty("age", k.get("age").getAsString().isEmpty() ? 0 : k.get("age").getAsInt());
			return obj("cases", c, "case_courses", k.get("case_courses"));
		});
		srv.route("case/add", r -> {
			if (AccountRoutes.user(s, r) == null) return result(0, "请先登录");
			if (r.get("name").trim().isEmpty()) return result(0, "请输入患者姓名");
			JsonObject k = obj("uid", r.get("uid"), "type_id", r.getInt("type_id", -1));
			for (String f : CASE_FIELDS) k.addProperty(f, r.get(f));
			if (r.params.containsKey("openId")) k.addProperty("openId", r.get("openId"));
			JsonObject cat = s.byId("case_categories", r.get("type_id"));
			k.addProperty("case_type", cat == null ? "" : cat.get("name").getAsString());
			JsonArray courses = new JsonArray();
			courses.add(course(r, 1));
			k.add("case_courses", courses);
			s.insert("cases", k);
			JsonObject res = result(1, "创建成功");
			res.add("id", k.get("id"));
			return res;
		});
		srv.route("case/edit", r -> {
			JsonObject k = s.first("cases", mine(r).and(id("id", r.get("case_id"))));
			if (k == null) return result(0, "病例不存在");
			if (r.params.containsKey("type_id")) k.addProperty("type_id", r.getInt("type_id", -1));
			for (String f : CASE_FIELDS) {
				if (r.params.containsKey(f)) k.addProperty(f, r.get(f));
			}
			// attachments added while editing join those the case was created with (its first course)
			k.getAsJsonArray("case_courses").get(0).getAsJsonObject().getAsJsonArray("course_att").addAll(attachments(r));
			return result(1, "修改成功");
		});
		srv.route("case/delcase", r -> s.remove("cases", mine(r).and(id("id", r.get("id"))))
				? result(1, "删除成功") : result(0, "病例不存在"));
		srv.route("case/addcourse", r -> {
			JsonObject k = s.first("cases", mine(r).and(id("id", r.get("case_id"))));
			if (k == null) return result(0, "病例不存在");
			int next = 1;
			for (JsonElement c : k.getAsJsonArray("case_courses")) {
				next = Math.max(next, c.getAsJsonObject().get("course_id").getAsInt() + 1);
			}
			k.getAsJsonArray("case_courses").add(course(r, next));
			return result(1, "添加成功");
		});
		srv.route("case/editcourse", r -> {
			JsonObject k = s.first("cases", mine(r).and(id("id", r.get("case_id"))));
			JsonArray courses = k == null ? new JsonArray() : k.getAsJsonArray("case_courses");
			for (int i = 0; i < courses.size(); i++) {
				if (courses.get(i).getAsJsonObject().get("course_id").getAsString().equals(r.get("course_id"))) {
					courses.set(i, course(r, r.getInt("course_id", 0)));
					return result(1, "修改成功");
				}
			}
			return result(0, "病程不存在");
		});
		srv.route("case/coursecat", r -> s.table("course_types"));
		srv.route("case/share", r -> {
			JsonObject k = s.first("cases", mine(r).and(id("id", r.get("case_id"))));
			if (k == null) return result(0, "病例不存在");
			s.insert("posts", obj("uid", r.get("uid"), "channel_id", r.getInt("channel_id", 0), "case_id", k.get("id"),
					"title", k.get("name"), "txt", k.get("diagnosis"), "release_date", today(), "images", new JsonArray()));
			return result(1, "分享成功");
		});
		srv.route("case/export", r -> {
			JsonObject k = s.first("cases", mine(r).and(id("id", r.get("id"))));
			if (k == null) return result(0, "病例不存在");
			if (!r.get("email").contains("@")) return result(0, "邮箱格式不正确");
			s.table("emails").add(obj("uid", r.get("uid"), "email", r.get("email"), "case_id", k.get("id")));
			return result(1, "已发送到邮箱");
		});
		srv.route("member/up", r -> {
			JsonArray out = new JsonArray();
			if (!r.files.containsKey("file")) return out;
			JsonObject res = result(1, "上传成功");
			res.addProperty("url", srv.saveUpload(r.fileNames.get("file"), r.files.get("file")));
			out.add(res);
			return out;
		});

		srv.route("shedule/list", r -> days(s, r, d -> true));
		srv.route("shedule/all_day", r -> days(s, r, d -> d.startsWith(r.get("month"))));
		srv.route("shedule/day", r -> days(s, r, d -> d.equals(r.get("schedule_date"))));
		srv.route("shedule/add", r -> {
			if (AccountRoutes.user(s, r) == null) return result(0, "请先登录");
			if (r.get("name").isEmpty() || r.get("begin_time").isEmpty()) return result(0, "请填写完整");
			JsonObject row = s.insert("schedules", obj("uid", r.get("uid"), "name", r.get("name"), "memo", r.get("memo"), "begin_time",
					r.get("begin_time"), "end_time", r.get("end_time"), "meeting_id", r.getInt("meeting_id", -1),
					"case_id", r.getInt("case_id", -1)));
			JsonObject res = result(1, "添加成功");
			res.add("id", row.get("id"));
			return res;
		});
	}
}
