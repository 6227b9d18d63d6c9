/*
 * Server stand-in routes: talent questions and answers, points.
 * Tables: talents (qAUid = the user's uid; status 1 approved, 0 applied) and questions (asked by
 * askerUid of the talent qAUid; mark 0 open, 1 answered with its audio in files; listeners are the
 * uids that paid to hear it; markups the bounties added). Points are the users' "points": asking and
 * adding a bounty spend them, an answer earns the question's points. Paying to hear an answer is a
 * billing step: this stand-in never takes a payment, so it always answers unpaid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

class TalentRoutes {
	static final int PAGE = 10;
	static final int OPEN_DAYS = 7;
	static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	static void register(DoctorServer srv) {
		Store s = srv.store;
		for (JsonObject q : s.find("questions", o -> true)) {
			if (!q.has("createTime")) {
				q.addProperty("createTime", TIME.format(new Date()));
				q.addProperty("updateTime", TIME.format(new Date()));
			}
			if (q.has("files") && !srv.uploads.containsKey(q.getAsJsonObject("files").get("url").getAsString())) {
				JsonObject f = q.getAsJsonObject("files");
				srv.uploads.put(f.get("url").getAsString(), silence(f.get("length").getAsInt()));
			}
		}
		srv.route("api/talent/users", r -> {
			List<JsonObject> all = s.find("talents", t -> t.get("status").getAsInt() == 1);
			JsonArray banners = new JsonArray();
			for (JsonObject t : r.getInt("offset", 0) == 0 ? all.subList(0, Math.min(3, all.size())) : new ArrayList<JsonObject>()) {
				banners.add(DoctorServer.obj("title", t.get("userName").getAsString() + "：" + t.get("resume").getAsString(),
						"img", t.get("img"), "url", "", "contentUid", t.get("qAUid"), "contentId", 0, "type", "17"));
			}
			return ok(DoctorServer.obj("banners", banners, "qaUsers", users(page(all, r))));
		});
		srv.route("api/talent/search", r -> {
			String kw = r.get("keyword").trim();
			return ok(DoctorServer.obj("qaUser", users(page(s.find("talents", t -> t.get("status").getAsInt() == 1
					&& (t.get("userName").getAsString().contains(kw) || t.get("resume").getAsString().contains(kw))), r))));
		});
		srv.route("api/talent/info", r -> {
			boolean own = !r.params.containsKey("qAUid");
			if (own && AccountRoutes.user(s, r) == null) return fail("请先登录");
			JsonObject info = info(s, own ? r.get("uid") : r.get("qAUid"));
			if (info == null) return fail("达人不存在");
			return ok(DoctorServer.obj("useHelp", srv.base + "page/talent/help", "qaUserInfo", info));
		});
		srv.route("api/talent/resume", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return fail("请先登录");
			JsonObject t = talent(s, u.get("uid").getAsString());
			(t != null ? t : u).addProperty(t != null ? "resume" : "intro", r.get("resume"));
			return ok(null);
		});
		srv.route("api/talent/apply", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return fail("请先登录");
			JsonObject t = talent(s, u.get("uid").getAsString());
			if (t != null) return fail(t.get("status").getAsInt() == 1 ? "您已是达人" : "您的申请正在审核中");
			s.table("talents").add(DoctorServer.obj("qAUid", u.get("uid"), "userName", name(u), "img", str(u, "avatar"),
					"resume", r.get("intro"), "mobile", u.get("mobile"), "type", 1, "status", 0));
			return ok(null);
		});
		srv.route("api/talent/question", r -> {
			JsonObject q = s.byId("questions", r.get("id"));
			if (q == null) return fail("问题不存在");
			JsonObject out = row(s, srv, q, true);
			out.addProperty("listenType", canHear(q, r.get("uid")) ? 1 : 0);
			if (q.has("files")) {
				JsonObject f = q.getAsJsonObject("files").deepCopy();
				f.addProperty("url", url(srv, f.get("url").getAsString()));
				out.add("files", f);
			}
			JsonArray markups = new JsonArray();
			for (JsonElement e : q.getAsJsonArray("markups")) {
				JsonObject m = e.getAsJsonObject(), by = person(s, m.get("uid").getAsString(), m.get("anonymous").getAsInt() == 1);
				markups.add(DoctorServer.obj("img", by.get("img"), "userName", by.get("userName"), "money", m.get("money").getAsString()));
			}
			return ok(DoctorServer.obj("shareUrl", srv.base + "page/talent/question?id=" + q.get("id").getAsInt(), "question", out,
					"qaUserInfo", info(s, q.get("qAUid").getAsString()), "markups", markups));
		});
		srv.route("api/talent/pending", r -> questions(s, srv, r, q -> is(q, "qAUid", r.get("qAUid")) && open(q), false));
		srv.route("api/talent/answered", r -> questions(s, srv, r, q -> is(q, "qAUid", r.get("qAUid")) && !open(q), false));
		srv.route("api/talent/asked", r -> AccountRoutes.user(s, r) == null ? fail("请先登录")
				: questions(s, srv, r, q -> is(q, "askerUid", r.get("uid")), false));
		srv.route("api/talent/eavesdropped", r -> AccountRoutes.user(s, r) == null ? fail("请先登录")
				: questions(s, srv, r, q -> q.getAsJsonArray("listeners").contains(DoctorServer.GSON.toJsonTree(r.get("uid"))), false));
		srv.route("api/talent/toanswer", r -> {
			JsonObject u = s.first("users", o -> o.get("mobile").getAsString().equals(r.get("mobile")));
			if (u == null) return fail("用户不存在");
			return questions(s, srv, r, q -> is(q, "qAUid", u.get("uid").getAsString()) && open(q), true);
		});
		srv.route("api/talent/ask", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return fail("请先登录");
			JsonObject t = talent(s, r.get("qAUid"));
			if (t == null || t.get("status").getAsInt() != 1) return fail("达人不存在");
			if (r.get("content").trim().isEmpty()) return fail("内容不能为空");
			String refused = spend(u, r.get("points"));
			if (refused != null) return fail(refused);
			String now = TIME.format(new Date());
			s.insert("questions", DoctorServer.obj("qAUid", r.get("qAUid"), "askerUid", u.get("uid"), "content", r.get("content"),
					"pointNumber", r.getInt("points", 0), "anonymous", r.getInt("anonymous", 0), "mark", 0,
					"createTime", now, "updateTime", now, "listeners", new JsonArray(), "markups", new JsonArray()));
			return ok(null);
		});
		srv.route("api/talent/reward", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return fail("请先登录");
			JsonObject q = s.byId("questions", r.get("id"));
			if (q == null || !open(q)) return fail("该问题已不能追加悬赏");
			String refused = spend(u, r.get("points"));
			if (refused != null) return fail(refused);
			q.addProperty("pointNumber", q.get("pointNumber").getAsInt() + r.getInt("points", 0));
			q.getAsJsonArray("markups").add(DoctorServer.obj("uid", u.get("uid"), "money", r.getInt("points", 0),
					"anonymous", r.getInt("anonymous", 0)));
			return ok(null);
		});
		// The billing stand-in: no payment is ever taken here.
		srv.route("api/talent/pay", r -> AccountRoutes.user(s, r) == null ? fail("请先登录") : fail("支付未完成，请稍后重试"));
		srv.route("api/upload/audio", r -> {
			byte[] data = r.files.get("file");
			if (data == null || data.length == 0) return fail("没有收到录音");
			return ok(DoctorServer.obj("url", url(srv, srv.saveUpload(r.fileNames.get("file"), data))));
		});
		srv.route("api/talent/answer", r -> {
			JsonObject q = s.byId("questions", r.get("id"));
			if (q == null || !open(q) || !is(q, "qAUid", r.get("uid"))) return fail("只能回答向您提出的问题");
			if (r.get("url").isEmpty() || r.getInt("length", 0) <= 0) return fail("请先录音");
			q.addProperty("mark", 1);
			q.addProperty("updateTime", TIME.format(new Date()));
			q.add("files", DoctorServer.obj("id", q.get("id"), "length", r.getInt("length", 0), "url", r.get("url")));
			JsonObject u = AccountRoutes.user(s, r);
			u.addProperty("points", u.get("points").getAsInt() + q.get("pointNumber").getAsInt());
			return ok(null);
		});
	}

	static JsonObject ok(Object data) {
		return DoctorServer.envelope(true, "", data);
	}

	static JsonObject fail(String msg) {
		return DoctorServer.envelope(false, msg, null);
	}

	/** Takes the points from the user's balance; the reason when they can't be taken. */
	static String spend(JsonObject u, String points) {
		int p;
		try {
			p = Integer.parseInt(points.trim());
		} catch (NumberFormatException e) {
			return "请输入积分";
		}
		if (p <= 0) return "悬赏积分必须大于0";
		int have = u.has("points") ? u.get("points").getAsInt() : 0;
		if (p > have) return "积分不足，当前积分" + have;
		u.addProperty("points", have - p);
		return null;
	}

	static List<JsonObject> page(List<JsonObject> all, DoctorServer.Request r) {
		int from = Math.min(Math.max(r.getInt("offset", 0), 0), all.size());
		return all.subList(from, Math.min(from + PAGE, all.size()));
	}

	static JsonObject questions(Store s, DoctorServer srv, DoctorServer.Request r, Predicate<JsonObject> p, boolean askerShown) {
		JsonArray out = new JsonArray();
		for (JsonObject q : page(s.find("questions", p), r)) out.add(row(s, srv, q, askerShown));
		return ok(DoctorServer.obj("questions", out));
	}

	/** A question as the lists show it; qaUser is the asker (on the talent's own views) or the talent. */
	static JsonObject row(Store s, DoctorServer srv, JsonObject q, boolean askerShown) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "qAUid", "content", "pointNumber", "mark", "createTime", "updateTime"}) o.add(k, q.get(k));
		long age = 0;
		try {
			age = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - TIME.parse(q.get("createTime").getAsString()).getTime());
		} catch (java.text.ParseException e) {
			age = OPEN_DAYS;
		}
		o.addProperty("residualTime", open(q) ? Math.max(0, OPEN_DAYS - age) : 0);
		o.addProperty("peopleNum", 1 + q.getAsJsonArray("markups").size());
		o.addProperty("eavesdropsNum", q.getAsJsonArray("listeners").size());
		o.add("qaUser", askerShown ? person(s, q.get("askerUid").getAsString(), q.get("anonymous").getAsInt() == 1)
				: user(talent(s, q.get("qAUid").getAsString())));
		return o;
	}

	static JsonArray users(List<JsonObject> talents) {
		JsonArray out = new JsonArray();
		for (JsonObject t : talents) out.add(user(t));
		return out;
	}

	static JsonObject user(JsonObject t) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"qAUid", "userName", "img", "resume", "mobile", "type"}) o.add(k, t == null ? null : t.get(k));
		return o;
	}

	/** Who asked or added a bounty, as the screens show him. */
	static JsonObject person(Store s, String uid, boolean anonymous) {
		JsonObject t = talent(s, uid), u = s.first("users", o -> o.get("uid").getAsString().equals(uid));
		if (anonymous || (t == null && u == null)) return DoctorServer.obj("qAUid", "", "userName", "匿名用户", "img", "");
		return DoctorServer.obj("qAUid", uid, "userName", t != null ? t.get("userName").getAsString() : name(u),
				"img", t != null ? t.get("img").getAsString() : str(u, "avatar"));
	}

	/** The profile and counts of a talent, or of a user who is none yet (mark 0; 2 while applying). */
	static JsonObject info(Store s, String uid) {
		JsonObject t = talent(s, uid), u = s.first("users", o -> o.get("uid").getAsString().equals(uid));
		if (t == null && u == null) return null;
		JsonObject o = t != null && t.get("status").getAsInt() == 1 ? user(t) : DoctorServer.obj("qAUid", uid,
				"userName", u != null ? name(u) : t.get("userName"), "img", u != null ? str(u, "avatar") : t.get("img"),
				"resume", u != null ? str(u, "intro") : t.get("resume"), "mobile", u != null ? u.get("mobile") : t.get("mobile"), "type", 0);
		o.addProperty("mark", t == null ? "0" : t.get("status").getAsInt() == 1 ? "1" : "2");
		int answered = 0, open = 0, answerIncome = 0, questionIncome = 0, paid = 0;
		List<String> askers = new ArrayList<>();
		for (JsonObject q : s.find("questions", all -> true)) {
			if (is(q, "qAUid", uid)) {
				if (open(q)) open++;
				else {
					answered++;
					answerIncome += q.get("pointNumber").getAsInt();
					paid += q.getAsJsonArray("listeners").size();
					if (!askers.contains(q.get("askerUid").getAsString())) askers.add(q.get("askerUid").getAsString());
				}
			}
			if (is(q, "askerUid", uid) && !open(q)) questionIncome += q.getAsJsonArray("listeners").size();
		}
		o.addProperty("answerNum", String.valueOf(answered));
		o.addProperty("notAnswerNum", String.valueOf(open));
		o.addProperty("peopleNum", String.valueOf(askers.size()));
		o.addProperty("answerIncome", String.valueOf(answerIncome));
		o.addProperty("questionIncome", String.valueOf(questionIncome));
		o.addProperty("pointNumber", String.valueOf(answerIncome + questionIncome));
		o.addProperty("income", String.valueOf(paid));
		return o;
	}

	static JsonObject talent(Store s, String uid) {
		return s.first("talents", t -> t.get("qAUid").getAsString().equals(uid));
	}

	/** The asker, the talent and whoever paid hear the whole answer. */
	static boolean canHear(JsonObject q, String uid) {
		return !uid.isEmpty() && (is(q, "askerUid", uid) || is(q, "qAUid", uid)
				|| q.getAsJsonArray("listeners").contains(DoctorServer.GSON.toJsonTree(uid)));
	}

	static boolean open(JsonObject q) {
		return q.get("mark").getAsInt() == 0;
	}

	static boolean is(JsonObject q, String key, String value) {
		return q.get(key).getAsString().equals(value);
	}

	static String name(JsonObject u) {
		String n = str(u, "cname");
		return n.isEmpty() ? u.get("mobile").getAsString() : n;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static String url(DoctorServer srv, String path) {
		return path.startsWith("http") ? path : srv.base + path;
	}

	/** A silent WAV recording of the given seconds, served for the seeded answers. */
	static byte[] silence(int seconds) {
		int rate = 8000, n = rate * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		while (b.hasRemaining()) b.put((byte) 128);
		return b.array();
	}
}
