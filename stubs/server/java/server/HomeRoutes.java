/*
 * Server stand-in routes: the new home's feeds, update check, site search, in-site messages.
 * Replies are the new family's {success, msg, data}; lists page by the offset sent, ten rows a page.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class HomeRoutes {
	static final int PAGE = 10;
	/** Site search: each result type and the table its content lives in. */
	static final String[][] SEARCH = {{"news", "info"}, {"classroom", "lecture"}, {"handbook", "guide"},
			{"map", "gallery"}, {"periodical", "journals"}, {"meeting", "meetings"}, {"round_table", "roundtables"},
			{"case_discussion", "discussions"}, {"scientific", "research"}, {"community", "posts"}, {"cure", "manuals"},
			{"stars_news", "shiguang"}, {"web_page", "banners"}};

	static JsonObject ok(Object data) {
		return DoctorServer.envelope(true, "", data);
	}

	static JsonArray page(List<JsonObject> rows, int offset) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(offset, 0); i < rows.size() && out.size() < PAGE; i++) out.add(rows.get(i));
		return out;
	}

	static String str(JsonObject o, String... keys) {
		for (String k : keys) {
			if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).getAsString();
		}
		return "";
	}

	static boolean is(JsonObject o, String key, String value) {
		return str(o, key).equals(value);
	}

	/** A news or lecture row of the home feeds. */
	static JsonObject article(JsonObject o) {
		return DoctorServer.obj("id", o.get("id"), "title", str(o, "title"), "titleImg", str(o, "titleImg", "title_img"),
				"inTime", str(o, "inTime", "release_date"), "visits", str(o, "visits"));
	}

	/** Versions "1.10" and "1.9" compare by their numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;
		srv.route("api/app/version", r -> {
			JsonObject latest = null;
			for (JsonElement e : s.table("releases")) {
				JsonObject v = e.getAsJsonObject();
				if (latest == null || compare(str(v, "version"), str(latest, "version")) > 0) latest = v;
			}
			if (latest == null || compare(str(latest, "version"), r.get("version")) <= 0) {
				return DoctorServer.envelope(false, "已是最新版本", null);
			}
			if (!latest.has("path")) {
				try (InputStream in = HomeRoutes.class.getResourceAsStream("/server/" + str(latest, "apk"))) {
					latest.addProperty("path", srv.saveUpload(str(latest, "apk"), in.readAllBytes()));
				} catch (IOException e) {
					return DoctorServer.envelope(false, "安装包不可用", null);
				}
			}
			String url = srv.base + str(latest, "path");
			return ok(DoctorServer.obj("apkUrl", url, "downloadUrl", url, "fileSize", srv.upload(str(latest, "path")).length,
					"version", DoctorServer.obj("version", latest.get("version"), "content", latest.get("content"),
							"isRemind", latest.get("isRemind"), "isForce", latest.get("isForce"))));
		});
		srv.route("api/app/home", r -> {
			JsonArray news = new JsonArray(), meetings = new JsonArray();
			for (JsonElement e : s.table("info")) news.add(article(e.getAsJsonObject()));
			for (JsonElement e : s.table("meetings")) meetings.add(NewsRoutes.meeting(e.getAsJsonObject()));
			return ok(DoctorServer.obj("banners", s.find("banners", o -> is(o, "position", "1")), "newss", news,
					"meetings", meetings, "webPage", s.first("banners", o -> is(o, "position", "web"))));
		});
		srv.route("api/app/home2", r -> {
			JsonArray lectures = new JsonArray();
			for (JsonElement e : s.table("lecture")) lectures.add(article(e.getAsJsonObject()));
			JsonArray questions = new JsonArray();
			for (JsonElement e : s.table("questions")) questions.add(TalentRoutes.row(s, srv, e.getAsJsonObject(), false));
			return ok(DoctorServer.obj("banners", s.find("banners", o -> is(o, "position", "2")),
					"classrooms", lectures, "questions", questions));
		});
		srv.route("api/qikan/list", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : page(s.find("journals", o -> is(o, "type", r.get("type"))), r.getInt("offset", 0))) {
				JsonObject j = e.getAsJsonObject();
				out.add(DoctorServer.obj("id", j.get("id"), "title", str(j, "name"), "titleImg", str(j, "title_img"), "factor", str(j, "factor")));
			}
			return ok(out);
		});
		srv.route("api/search", r -> {
			List<JsonObject> hits = new ArrayList<>();
			for (String[] t : SEARCH) {
				for (JsonObject o : s.find(t[1], o -> str(o, "title", "name").contains(r.get("keyword")))) {
					hits.add(DoctorServer.obj("id", o.get("id"), "title", str(o, "title", "name"), "type", t[0], "url", str(o, "url"),
							"titleImg", str(o, "titleImg", "title_img", "img"), "createTime", str(o, "createTime", "inTime", "release_date")));
				}
			}
			return ok(DoctorServer.obj("searchList", page(hits, r.getInt("offset", 0))));
		});
		srv.route("api/message/count", r -> ok(DoctorServer.obj("count",
				s.find("messages", o -> is(o, "uid", r.get("uid")) && is(o, "mark", "0")).size())));
		// A page of the user's messages, each as it was; the ones sent are read from then on.
		srv.route("api/message/list", r -> {
			List<JsonObject> mine = s.find("messages", o -> is(o, "uid", r.get("uid")));
			JsonArray out = page(mine, r.getInt("offset", 0)).deepCopy();
			for (JsonElement e : page(mine, r.getInt("offset", 0))) e.getAsJsonObject().addProperty("mark", 1);
			return ok(DoctorServer.obj("count", mine.size(), "userMessages", out));
		});
		srv.route("api/message/delete", r -> s.remove("messages", o -> is(o, "id", r.get("id")) && is(o, "uid", r.get("uid")))
				? DoctorServer.envelope(true, "删除成功", null) : DoctorServer.envelope(false, "消息不存在", null));
	}
}
