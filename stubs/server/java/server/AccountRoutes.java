/*
 * Server stand-in routes: login, register, SMS codes, passwords, profile, doctor
 * authentication, hospital/duty/department pickers, avatar upload, favourites, e-mailing a link.
 * Old-family replies: {code, msg, ...} with code 1 for success; the new family's (api/...) are
 * {success, msg, data}. Paths the app shows are relative to the server's address.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers the account and favourites handlers on DoctorServer, each a lambda that reads request
 * parameters and reads or changes rows of the shared Store in place, so a change made by one
 * route, such as a new password, is what later routes see. Users are looked up by the uid or
 * mobile parameter, and user/info and user/index reply with publicUser, a deep copy without pwd.
 * The favourite list and add routes are registered once per FAVORITE_TYPES entry, paired with the
 * FAVORITE_TABLES entry at the same index, so the two arrays must keep the same length and order.
 */
class AccountRoutes {
	static final String[] FAVORITE_TYPES = {"zixun", "jiangtang", "qikan", "zhinan", "tupu"};
	static final String[] FAVORITE_TABLES = {"info", "lecture", "magazine", "guide", "gallery"};

	static JsonObject result(int code, String msg) {
		return DoctorServer.obj("code", code, "msg", msg);
	}

	static JsonObject user(Store s, DoctorServer.Request r) {
		return s.first("users", u -> u.get("uid").getAsString().equals(r.get("uid")));
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;
		srv.route("user/sms", r -> {
			if (r.get("mobile").isEmpty()) return result(0, "请输入手机号");
			s.newSmsCode(r.get("mobile"));
			return result(1, "验证码已发送");
		});
		srv.route("user/login", r -> {
			JsonObject u = s.first("users", o -> o.get("mobile").getAsString().equals(r.get("mobile")));
			if (u == null) return result(0, "用户不存在");
			if (!u.get("pwd").getAsString().equals(r.get("pwd"))) return result(0, "密码错误");
			JsonObject res = result(1, "登录成功");
			res.add("uid", u.get("uid"));
			res.add("authen", u.get("authen"));
			return res;
		});
		srv.route("user/register", r -> {
			if (r.get("mobile").isEmpty() || r.get("pwd").isEmpty()) return result(0, "请填写完整");
			if (!r.get("code").equals(s.smsCode(r.get("mobile")))) return result(0, "验证码错误");
			if (s.first("users", o -> o.get("mobile").getAsString().equals(r.get("mobile"))) != null) {
				return result(0, "该手机号已注册");
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", String.valueOf(10000 + s.table("users").size() + 1));
			u.addProperty("mobile", r.get("mobile"));
			u.addProperty("username", r.get("mobile"));
			u.addProperty("pwd", r.get("pwd"));
			u.addProperty("cname", r.get("nick"));
			u.addProperty("authen", 0);
			u.addProperty("sex", 1);
			u.addProperty("flag", 0);
			s.table("users").add(u);
			JsonObject res = result(1, "注册成功");
			res.add("uid", u.get("uid"));
			return res;
		});
		srv.route("user/forgentpwd", r -> {
			JsonObject u = s.first("users", o -> o.get("mobile").getAsString().equals(r.get("mobile")));
			if (u == null) return result(0, "用户不存在");
			if (!r.get("smscode").equals(s.smsCode(r.get("mobile")))) return result(0, "验证码错误");
			u.addProperty("pwd", r.get("newpwd"));
			return result(1, "密码已重置");
		});
		srv.route("user/modpwd", r -> {
			JsonObject u = user(s, r);
			if (u == null) return result(0, "请先登录");
			if (!u.get("pwd").getAsString().equals(r.get("oldpwd"))) return result(0, "原密码错误");
			u.addProperty("pwd", r.get("newpwd"));
			return result(1, "密码已修改");
		});
		srv.route("user/info", r -> {
			JsonObject u = user(s, r);
			return u == null ? new JsonObject() : publicUser(u);
		});
		srv.route("user/index", r -> {
			JsonObject u = user(s, r);
			return DoctorServer.obj("member", u == null ? null : publicUser(u),
					"service_weburl", "page/terms", "about_weburl", "page/about");
		});
		srv.route("user/authsave", r -> {
			JsonObject u = user(s, r);
			if (u == null) return result(0, "请先登录");
			String name = r.params.containsKey("name") ? r.get("name") : r.get("cname");
			if (name.isEmpty() || r.get("hospital").isEmpty()) return result(0, "请填写完整");
			u.addProperty("cname", name);
			u.addProperty("hospital", r.get("hospital"));
			u.addProperty("dept", r.get("dept"));
			u.addProperty("duty", r.get("duty"));
			u.addProperty("authen", 2);
			u.addProperty("flag", 2);
			return result(1, "认证资料已提交");
		});
		srv.route("user/update", r -> {
			JsonObject u = user(s, r);
			if (u == null) return result(0, "请先登录");
			for (String k : new String[] {"avatar", "cname", "sex", "hospital", "dept", "duty"}) {
				if (r.params.containsKey(k)) u.addProperty(k, r.get(k));
			}
			u.addProperty("sex", r.getInt("sex", 1));
			return result(1, "保存成功");
		});
		srv.route("user/file", r -> {
			JsonArray out = new JsonArray();
			byte[] data = r.files.get("file");
			if (data == null) return out;
			String url = srv.saveUpload(r.fileNames.get("file"), data);
			JsonObject u = user(s, r);
			if (u != null) u.addProperty("avatar", url);
			JsonObject res = result(1, "上传成功");
			res.addProperty("url", url);
			out.add(res);
			return out;
		});
		srv.route("user/province", r -> s.table("provinces"));
		srv.route("user/city", r -> s.find("cities", o -> o.get("provinceid").getAsString().equals(r.get("provinceid"))));
		srv.route("user/hospital", r -> s.find("hospitals",
				o -> o.get("province").getAsString().equals(r.get("province")) && o.get("city").getAsString().equals(r.get("city"))));
		srv.route("user/duty", r -> DoctorServer.obj("duty", s.table("duties")));
		srv.route("user/dept", r -> DoctorServer.obj("dept", s.table("depts")));
		srv.route("document/index", r -> {
			if (!r.get("email").contains("@")) return result(0, "邮箱格式不正确");
			// DialogEdit encodes the link before the form encoding, so it arrives encoded once more.
			String url = URLDecoder.decode(r.get("url"), StandardCharsets.UTF_8);
			s.table("emails").add(DoctorServer.obj("uid", r.get("uid"), "email", r.get("email"), "url", url));
			return result(1, "已发送到邮箱");
		});
		srv.route("api/user/info", r -> {
			JsonObject u = user(s, r);
			if (u == null) return DoctorServer.envelope(false, "请先登录", null);
			return DoctorServer.envelope(true, "", DoctorServer.obj("userName", u.get("cname"), "img", u.get("avatar"),
					"hospital", u.get("hospital"), "sex", u.get("sex"), "section", u.get("dept"), "jobTitle", u.get("duty"),
					"mobile", u.get("mobile"), "flag", u.get("flag"), "userPointInfo", DoctorServer.obj("number", u.get("points"))));
		});
		srv.route("api/hospital/search", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject h : s.find("hospitals", o -> o.get("name").getAsString().contains(r.get("keyword").trim()))) {
				out.add(DoctorServer.obj("id", h.get("id"), "name", h.get("name")));
			}
			return DoctorServer.envelope(true, "", DoctorServer.obj("hospitals", out));
		});
		for (int i = 0; i < FAVORITE_TYPES.length; i++) {
			final String type = FAVORITE_TYPES[i], table = FAVORITE_TABLES[i];
			srv.route("favorites/list/" + type, r -> {
				List<JsonObject> out = new ArrayList<>();
				for (JsonObject f : s.find("favorites", o -> o.get("uid").getAsString().equals(r.get("uid"))
						&& o.get("type").getAsString().equals(type))) {
					JsonObject item = s.byId(table, f.get("item_id").getAsString());
					if (item != null) out.add(item);
				}
				return out;
			});
			srv.route("favorites/add/" + type, r -> {
				if (user(s, r) == null) return result(0, "请先登录");
				JsonObject f = s.first("favorites", o -> o.get("uid").getAsString().equals(r.get("uid"))
						&& o.get("type").getAsString().equals(type) && o.get("item_id").getAsString().equals(r.get("id")));
				if (f == null) {
					f = s.insert("favorites", DoctorServer.obj("uid", r.get("uid"), "type", type, "item_id", r.get("id")));
				}
				JsonObject res = result(1, "收藏成功");
				res.add("favorite_id", f.get("id"));
				return res;
			});
		}
		srv.route("favorites/cancel", r -> s.remove("favorites", o -> o.get("id").getAsString().equals(r.get("id"))
				&& o.get("uid").getAsString().equals(r.get("uid"))) ? result(1, "已取消收藏") : result(0, "收藏不存在"));
	}

	/** A user row without its password. */
	static JsonObject publicUser(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("pwd");
		return o;
	}
}
