/*
 * Server stand-in routes: consultations (huizhen) and round tables (yuanzhuo), and the
 * two uploads their forms use. Replies are the new family's {success, msg, data}. A consultation's
 * isReply and the lists' myPraise/mark are computed for the asking user (the "uid" sent).
 * Tables: consultations, consultation_replies, consultation_feedback, roundtables,
 * roundtable_answers, roundtable_comments; the user's "accept consultations" switch is kept on
 * the users row as consultStatus.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class ConsultRoutes {
	static final int PAGE = 10;

	static JsonObject ok(Object data) {
		return DoctorServer.envelope(true, "", data);
	}

	static JsonObject fail(String msg) {
		return DoctorServer.envelope(false, msg, null);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	/** A relative path as a full address of this server. */
	static String abs(DoctorServer srv, String path) {
		return path.isEmpty() || path.contains("://") ? path : srv.base + path;
	}

	static boolean has(JsonElement list, String uid) {
		for (JsonElement e : list.getAsJsonArray()) {
			if (e.getAsString().equals(uid)) return true;
		}
		return false;
	}

	/** Adds uid to the list, or takes it out when it is there. */
	static void toggle(JsonObject row, String key, String uid) {
		JsonArray list = row.getAsJsonArray(key);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAsString().equals(uid)) {
				list.remove(i);
				return;
			}
		}
		list.add(uid);
	}

	static JsonObject person(Store s, String uid) {
		JsonObject u = s.first("users", o -> str(o, "uid").equals(uid));
		if (u == null) return null;
		return DoctorServer.obj("id", Integer.parseInt(uid), "userName", u.get("cname"), "uid", uid,
				"img", u.get("avatar"), "hospital", u.get("hospital"));
	}

	/** "image!~!<url>,video!~!<url>!~!<thumb>,..." as files [{id, type, url, thumbnailUrl}]. */
	static JsonArray files(String spec) {
		JsonArray out = new JsonArray();
		for (String part : spec.split(",")) {
			String[] f = part.split("!~!");
			if (f.length < 2) continue;
			out.add(DoctorServer.obj("id", out.size() + 1, "type", f[0], "url", f[1], "thumbnailUrl", f.length > 2 ? f[2] : f[1]));
		}
		return out;
	}

	static <T> List<T> page(List<T> all, int offset) {
		return all.subList(Math.min(Math.max(offset, 0), all.size()), Math.min(Math.max(offset, 0) + PAGE, all.size()));
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;

		// Uploads: a Base64 picture (data.url, its full address) and a file part (data.path, relative).
		srv.route("api/upload/image", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			byte[] data;
			try {
				data = Base64.getDecoder().decode(r.get("image"));
			} catch (IllegalArgumentException e) {
				data = new byte[0];
			}
			if (data.length == 0) return fail("图片无效");
			return ok(DoctorServer.obj("url", srv.base + srv.saveUpload("image.jpg", data)));
		});
		srv.route("api/upload/file", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			byte[] data = r.files.get("file");
			if (data == null || data.length == 0) return fail("文件为空");
			String path = srv.saveUpload(r.fileNames.get("file"), data);
			return ok(DoctorServer.obj("path", path, "type", r.getInt("type", 0), "url", srv.base + path));
		});

		// Consultations
		srv.route("api/huizhen/list", r -> consultations(srv, r, false));
		srv.route("api/huizhen/replied", r -> consultations(srv, r, true));
		srv.route("api/huizhen/detail", r -> {
			JsonObject c = s.byId("consultations", r.get("id"));
			if (c == null) return fail("会诊不存在");
			JsonArray mine = new JsonArray();
			for (JsonObject rep : replies(s, c, r.get("uid"))) {
				mine.add(DoctorServer.obj("createTime", rep.get("createTime"), "content", rep.get("content"), "imgList", rep.get("imgList")));
			}
			JsonObject detail = DoctorServer.obj("createTime", c.get("createTime"), "pic", abs(srv, str(c, "pic")),
					"isReply", mine.size() > 0 ? 1 : 0, "isEnd", c.get("isEnd"));
			return ok(DoctorServer.obj("detail", detail, "myReplys", mine));
		});
		srv.route("api/huizhen/reply", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			JsonObject c = s.byId("consultations", r.get("id"));
			if (c == null) return fail("会诊不存在");
			if (c.get("isEnd").getAsInt() == 1) return fail("会诊已结束");
			if (r.get("content").trim().isEmpty()) return fail("请输入回复内容");
			JsonElement imgs = com.google.gson.JsonParser.parseString(r.get("imgList").isEmpty() ? "[]" : r.get("imgList"));
			s.insert("consultation_replies", DoctorServer.obj("consultationId", c.get("id").getAsInt(), "uid", r.get("uid"),
					"content", r.get("content"), "img", r.get("img"), "imgList", imgs, "createTime", now()));
			return ok(null);
		});
		srv.route("api/huizhen/feedback", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			if (r.get("content").trim().isEmpty()) return fail("反馈内容不可为空");
			s.insert("consultation_feedback", DoctorServer.obj("uid", r.get("uid"), "content", r.get("content"), "createTime", now()));
			return ok(null);
		});
		srv.route("api/huizhen/status", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return fail("请先登录");
			int status = r.getInt("status", -1);
			if (status != 0 && status != 1) return fail("状态无效");
			u.addProperty("consultStatus", status);
			return ok(null);
		});

		// Round tables
		srv.route("api/yuanzhuo/list", r -> roundTables(srv, r, null, r.getInt("offset", 0)));
		srv.route("api/yuanzhuo/search", r -> roundTables(srv, r, r.get("keyword").trim(), 0));
		srv.route("api/yuanzhuo/apply", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return fail("请先登录");
			JsonArray guests = new JsonArray();
			for (String g : r.get("uids").split(",")) {
				if (!g.trim().isEmpty()) guests.add(g.trim());
			}
			JsonArray files = files(r.get("files"));
			String titleImg = "";
			for (JsonElement f : files) {
				if (titleImg.isEmpty() && str(f.getAsJsonObject(), "type").equals("image")) titleImg = str(f.getAsJsonObject(), "url");
			}
			JsonObject t = s.insert("roundtables", DoctorServer.obj("title", r.get("title"), "titleImg", titleImg, "createTime", now(),
					"hospital", u.get("hospital"), "img", u.get("avatar"), "uid", r.get("uid"), "userName", u.get("cname"), "visits", 0,
					"summary", r.get("summary"), "verify", 0, "guests", guests, "files", files));
			t.addProperty("url", "page/roundtable/" + t.get("id").getAsInt());
			return ok(DoctorServer.obj("id", t.get("id")));
		});
		srv.route("api/yuanzhuo/invitees", r -> {
			JsonObject t = s.byId("roundtables", r.get("id"));
			JsonArray out = new JsonArray();
			for (JsonObject u : s.find("users", o -> o.has("authen") && o.get("authen").getAsInt() == 1 && !str(o, "uid").equals(r.get("uid")))) {
				JsonObject p = person(s, str(u, "uid"));
				p.addProperty("mark", t != null && has(t.get("guests"), str(u, "uid")) ? 1 : 0);
				out.add(p);
			}
			return ok(out);
		});
		srv.route("api/yuanzhuo/invite", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			JsonObject t = s.byId("roundtables", r.get("id"));
			if (t == null) return fail("圆桌不存在");
			if (person(s, r.get("invitee")) == null) return fail("用户不存在");
			if (has(t.get("guests"), r.get("invitee"))) return fail("已邀请");
			t.getAsJsonArray("guests").add(r.get("invitee"));
			return ok(null);
		});
		srv.route("api/yuanzhuo/answers", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject a : page(s.find("roundtable_answers", o -> str(o, "roundTableId").equals(r.get("id"))), r.getInt("offset", 0))) {
				out.add(answer(srv, a, r.get("uid")));
			}
			return ok(out);
		});
		srv.route("api/yuanzhuo/answer", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			if (s.byId("roundtables", r.get("roundTableId")) == null) return fail("圆桌不存在");
			JsonObject a = s.insert("roundtable_answers", DoctorServer.obj("roundTableId", r.getInt("roundTableId", 0), "uid", r.get("uid"),
					"content", r.get("content"), "createTime", now(), "praisedBy", new JsonArray(), "files", files(r.get("images"))));
			return ok(DoctorServer.obj("id", a.get("id")));
		});
		srv.route("api/yuanzhuo/comments", r -> {
			JsonObject a = s.byId("roundtable_answers", r.get("replyId"));
			if (a == null) return fail("回答不存在");
			JsonArray out = new JsonArray();
			for (JsonObject c : page(s.find("roundtable_comments", o -> str(o, "roundTableReplyId").equals(r.get("replyId"))), r.getInt("offset", 0))) {
				JsonObject item = comment(s, c, r.get("uid"));
				JsonObject parent = s.byId("roundtable_comments", str(c, "fid"));
				if (parent != null) item.add("roundTableComment", comment(s, parent, r.get("uid")));
				out.add(item);
			}
			return ok(DoctorServer.obj("roundTableReply", answer(srv, a, r.get("uid")), "roundTableComment", out));
		});
		srv.route("api/yuanzhuo/comment", r -> {
			if (AccountRoutes.user(s, r) == null) return fail("请先登录");
			if (s.byId("roundtable_answers", r.get("replyId")) == null) return fail("回答不存在");
			JsonObject c = s.insert("roundtable_comments", DoctorServer.obj("roundTableReplyId", r.getInt("replyId", 0), "uid", r.get("uid"),
					"content", r.get("content"), "createTime", now(), "fid", r.getInt("fid", -1), "praisedBy", new JsonArray(),
					"files", files(r.get("images"))));
			return ok(DoctorServer.obj("id", c.get("id")));
		});
		srv.route("api/yuanzhuo/praise/answer", r -> praise(s, r, "roundtable_answers"));
		srv.route("api/yuanzhuo/praise/comment", r -> praise(s, r, "roundtable_comments"));
	}

	static List<JsonObject> replies(Store s, JsonObject c, String uid) {
		return s.find("consultation_replies", o -> str(o, "consultationId").equals(str(c, "id")) && str(o, "uid").equals(uid));
	}

	/**
	 * sort: 1/2 newest/oldest first, 3/4 initiator's name A-Z/Z-A, 5/6 open/ended first. Pages of
	 * "size" rows, "page" counted from 1. With repliedOnly, the consultations the asker replied to.
	 */
	static JsonObject consultations(DoctorServer srv, DoctorServer.Request r, boolean repliedOnly) {
		Store s = srv.store;
		String uid = r.get("uid");
		List<JsonObject> all = s.find("consultations", c -> !repliedOnly || !replies(s, c, uid).isEmpty());
		Comparator<JsonObject> byTime = Comparator.comparing(c -> str(c, "createTime"));
		Comparator<JsonObject> order;
		switch (r.getInt("sort", 1)) {
			case 2: order = byTime; break;
			case 3: order = Comparator.comparing((JsonObject c) -> str(c, "name")).thenComparing(byTime.reversed()); break;
			case 4: order = Comparator.comparing((JsonObject c) -> str(c, "name")).reversed().thenComparing(byTime.reversed()); break;
			case 5: order = Comparator.comparing((JsonObject c) -> c.get("isEnd").getAsInt()).thenComparing(byTime.reversed()); break;
			case 6: order = Comparator.comparing((JsonObject c) -> -c.get("isEnd").getAsInt()).thenComparing(byTime.reversed()); break;
			default: order = byTime.reversed();
		}
		all.sort(order);
		int size = Math.max(r.getInt("size", 20), 1), from = (Math.max(r.getInt("page", 1), 1) - 1) * size;
		JsonArray out = new JsonArray();
		for (JsonObject c : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
			out.add(DoctorServer.obj("id", c.get("id"), "appeal", c.get("appeal"), "summary", c.get("summary"), "name", c.get("name"),
					"createTime", c.get("createTime"), "isReply", replies(s, c, uid).isEmpty() ? 0 : 1, "isEnd", c.get("isEnd")));
		}
		return ok(DoctorServer.obj("dataList", out));
	}

	/**
	 * roundTableNotUidList: the approved round tables of others, newest first, a page from offset
	 * (or all that hold the keyword); roundTableUidList: the asker's own (with the first page).
	 */
	static JsonObject roundTables(DoctorServer srv, DoctorServer.Request r, String keyword, int offset) {
		Store s = srv.store;
		String uid = r.get("uid");
		List<JsonObject> others = new ArrayList<>(), own = new ArrayList<>();
		for (JsonObject t : s.find("roundtables", o -> keyword == null || (str(o, "title") + str(o, "summary") + str(o, "userName")).contains(keyword))) {
			if (str(t, "uid").equals(uid)) {
				own.add(t);
			} else if (t.get("verify").getAsInt() == 1) {
				others.add(t);
			}
		}
		Comparator<JsonObject> newest = Comparator.comparing((JsonObject t) -> str(t, "createTime")).reversed();
		others.sort(newest);
		own.sort(newest);
		JsonArray notUid = new JsonArray(), mine = new JsonArray();
		for (JsonObject t : keyword == null ? page(others, offset) : others) notUid.add(roundTable(srv, t));
		for (JsonObject t : keyword == null && offset > 0 ? new ArrayList<JsonObject>() : own) mine.add(roundTable(srv, t));
		return ok(DoctorServer.obj("roundTableNotUidList", notUid, "roundTableUidList", mine));
	}

	static JsonObject roundTable(DoctorServer srv, JsonObject t) {
		JsonObject o = t.deepCopy();
		JsonArray users = new JsonArray();
		for (JsonElement g : t.getAsJsonArray("guests")) {
			JsonObject p = person(srv.store, g.getAsString());
			if (p != null) users.add(p);
		}
		o.add("users", users);
		o.addProperty("titleImg", abs(srv, str(t, "titleImg")));
		o.addProperty("url", abs(srv, str(t, "url")));
		return o;
	}

	static JsonObject answer(DoctorServer srv, JsonObject a, String uid) {
		String id = str(a, "id");
		return DoctorServer.obj("id", a.get("id"), "roundTableId", a.get("roundTableId"), "uid", a.get("uid"), "content", a.get("content"),
				"createTime", a.get("createTime"), "url", srv.base + "page/roundtable/answer/" + id, "rank", 0,
				"commentNum", srv.store.find("roundtable_comments", c -> str(c, "roundTableReplyId").equals(id)).size(),
				"praiseNum", a.getAsJsonArray("praisedBy").size(), "myPraise", has(a.get("praisedBy"), uid) ? 1 : 0,
				"user", person(srv.store, str(a, "uid")), "files", a.get("files"));
	}

	static JsonObject comment(Store s, JsonObject c, String uid) {
		return DoctorServer.obj("id", c.get("id"), "roundTableReplyId", c.get("roundTableReplyId"), "content", c.get("content"),
				"createTime", c.get("createTime"), "praiseNum", c.getAsJsonArray("praisedBy").size(),
				"myPraise", has(c.get("praisedBy"), uid) ? 1 : 0, "user", person(s, str(c, "uid")), "files", c.get("files"));
	}

	static JsonObject praise(Store s, DoctorServer.Request r, String table) {
		if (AccountRoutes.user(s, r) == null) return fail("请先登录");
		JsonObject row = s.byId(table, r.get("id"));
		if (row == null) return fail("内容不存在");
		toggle(row, "praisedBy", r.get("uid"));
		return ok(DoctorServer.obj("praiseNum", row.getAsJsonArray("praisedBy").size()));
	}
}
