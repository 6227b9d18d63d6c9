/*
 * Server stand-in routes: the follow-up toolbox, patient education (table education)
 * and follow-up plans (table plans), both sorted into the categories of table categories; the
 * doctor's patients in groups for the send picker (tables patients and patient_groups of the follow-up routes, which
 * routes send into the chats). Replies are the new family's {success, msg, data}.
 */
package server;

import static server.DoctorServer.envelope;
import static server.DoctorServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ToolboxRoutes {
	static boolean has(JsonObject o, String key, String value) {
		return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value);
	}

	/** The rows from offset on, at most limit of them (all when limit is 0). */
	static List<JsonObject> slice(List<JsonObject> rows, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), rows.size());
		return rows.subList(from, limit > 0 ? Math.min(rows.size(), from + limit) : rows.size());
	}

	static String category(Store s, JsonElement id) {
		JsonObject c = s.byId("categories", id.getAsString());
		return c == null ? "" : c.get("name").getAsString();
	}

	static JsonObject withTypes(Store s, List<JsonObject> data) {
		JsonObject res = envelope(true, "", data);
		res.add("typeList", s.table("categories"));
		return res;
	}

	static JsonObject education(DoctorServer srv, JsonObject e, String uid) {
		return obj("id", e.get("id"), "name", e.get("name"), "auther", e.get("auther"), "info", e.get("info"),
				"typeId", e.get("typeId"), "typeName", category(srv.store, e.get("typeId")), "createDate", e.get("createDate"),
				"collect", e.getAsJsonArray("collectors").contains(new JsonPrimitive(uid)),
				"webLink", srv.base + "education/page?id=" + e.get("id").getAsString());
	}

	/** Plans of the library (flag 1) or of the user, of one type (0: all) whose name holds the keyword. */
	static List<JsonObject> plans(Store s, DoctorServer.Request r, int type) {
		String owner = r.getInt("flag", 0) == 1 ? "0" : r.get("uid");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : s.find("plans", o -> has(o, "uid", owner) && (type == 0 || o.get("type").getAsInt() == type)
				&& o.get("name").getAsString().contains(r.get("keyword")))) {
			JsonObject patient = s.first("patients", o -> has(o, "openId", p.get("openId").getAsString()));
			out.add(obj("id", p.get("id"), "name", p.get("name"), "inTime", p.get("inTime"), "type", p.get("type"),
					"typename", category(s, p.get("type")), "selected", patient != null,
					"patientName", patient == null ? "" : patient.get("nickName"), "plan", p.get("plan")));
		}
		return out;
	}

	/** A new plan of the user from steps "day#info,day#info,". */
	static JsonObject savePlan(Store s, DoctorServer.Request r, String name, int type, String content) {
		if (AccountRoutes.user(s, r) == null) return envelope(false, "请先登录", null);
		JsonArray steps = new JsonArray();
		for (String step : content.split(",")) {
			int i = step.indexOf('#');
			if (i > 0 && i < step.length() - 1) {
				steps.add(obj("id", steps.size() + 1, "sname", step.substring(0, i), "sdata", step.substring(i + 1)));
			}
		}
		if (name.trim().isEmpty() || type == 0 || steps.size() == 0) return envelope(false, "请填写完整的随访方案", null);
		JsonObject p = s.insert("plans", obj("name", name, "type", type, "uid", r.get("uid"), "openId", "",
				"inTime", LocalDate.now().toString(), "plan", steps));
		JsonObject res = envelope(true, "已添加至我的随访列表", null);
		res.add("id", p.get("id"));
		return res;
	}

	static JsonObject collect(Store s, DoctorServer.Request r, boolean on) {
		JsonObject e = s.byId("education", r.get("id"));
		if (AccountRoutes.user(s, r) == null) return envelope(false, "请先登录", null);
		if (e == null) return envelope(false, "患教不存在", null);
		JsonPrimitive uid = new JsonPrimitive(r.get("uid"));
		e.getAsJsonArray("collectors").remove(uid);
		if (on) e.getAsJsonArray("collectors").add(uid);
		return envelope(true, on ? "收藏成功" : "已取消收藏", null);
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;
		// all: the shared library (with self: the hot ones, most collected first); else the user's own and collected.
		srv.route("api/huanjiao/list", r -> {
			String uid = r.get("uid"), keyword = r.get("keyword").trim();
			boolean all = Boolean.parseBoolean(r.get("all"));
			int typeId = r.getInt("typeId", 0), size = r.getInt("size", 0);
			List<JsonObject> rows = s.find("education", e -> (all ? e.get("shared").getAsBoolean()
					: has(e, "uid", uid) || e.getAsJsonArray("collectors").contains(new JsonPrimitive(uid)))
					&& (typeId == 0 || e.get("typeId").getAsInt() == typeId)
					&& (e.get("name").getAsString().contains(keyword) || e.get("info").getAsString().contains(keyword)));
			if (all && Boolean.parseBoolean(r.get("self"))) {
				rows.sort(Comparator.comparingInt(e -> -e.getAsJsonArray("collectors").size()));
			}
			List<JsonObject> data = new ArrayList<>();
			for (JsonObject e : slice(rows, r.getInt("page", 0) * size, size)) data.add(education(srv, e, uid));
			return withTypes(s, data);
		});
		srv.route("api/huanjiao/collect", r -> collect(s, r, true));
		srv.route("api/huanjiao/uncollect", r -> collect(s, r, false));
		srv.route("api/huanjiao/create", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return envelope(false, "请先登录", null);
			if (r.get("title").trim().isEmpty() || r.getInt("typeId", 0) == 0 || r.get("content").trim().isEmpty()) {
				return envelope(false, "请填写完整", null);
			}
			JsonArray images = new JsonArray();
			for (String image : r.get("images").split(",")) {
				if (image.contains("#")) images.add(image.substring(image.indexOf('#') + 1));
			}
			JsonObject e = s.insert("education", obj("name", r.get("title"), "auther", u.get("cname"), "uid", r.get("uid"),
					"typeId", r.getInt("typeId", 0), "shared", Boolean.parseBoolean(r.get("shared")), "info", r.get("content"),
					"images", images, "createDate", LocalDate.now().toString(), "collectors", new JsonArray()));
			return envelope(true, "创建患教成功", obj("id", e.get("id")));
		});
		// The page an education row's webLink opens: its name, text and pictures.
		srv.route("education/page", r -> {
			JsonObject e = s.byId("education", r.get("id"));
			if (e == null) return "<html><body>患教不存在</body></html>";
			StringBuilder b = new StringBuilder("<html><head><meta charset='utf-8'></head><body><h3>")
					.append(e.get("name").getAsString()).append("</h3><p>").append(e.get("info").getAsString()).append("</p>");
			for (JsonElement image : e.getAsJsonArray("images")) {
				b.append("<img width='100%' src='").append(srv.base).append(image.getAsString()).append("'/>");
			}
			return b.append("</body></html>").toString();
		});
		srv.route("api/suifang/types", r -> envelope(true, "", s.table("categories")));
		srv.route("api/suifang/plans", r -> envelope(true, "",
				slice(plans(s, r, r.getInt("type", 0)), r.getInt("offset", 0), r.getInt("limit", 0))));
		srv.route("api/suifang/records", r -> withTypes(s,
				slice(plans(s, r, r.getInt("type", 0)), r.getInt("offset", 0), r.getInt("limit", 0))));
		srv.route("api/suifang/mine", r -> withTypes(s,
				slice(plans(s, r, r.getInt("type", 0)), r.getInt("page", 0) * r.getInt("count", 0), r.getInt("count", 0))));
		srv.route("api/suifang/plan/create", r -> savePlan(s, r, r.get("name"), r.getInt("typeId", 0), r.get("content")));
		srv.route("api/suifang/plan/add", r -> savePlan(s, r, r.get("name"), r.getInt("type", 0), r.get("content")));
		srv.route("api/suifang/plan/delete", r -> s.remove("plans", p -> has(p, "id", r.get("id")) && has(p, "uid", r.get("uid")))
				? envelope(true, "已删除随访", null) : envelope(false, "随访方案不存在", null));
		// A patient follows one plan of the doctor: linking replaces the plan linked before.
		srv.route("api/suifang/plan/link", r -> {
			JsonObject plan = s.first("plans", p -> has(p, "id", r.get("id")) && has(p, "uid", r.get("uid")));
			if (plan == null) return envelope(false, "随访方案不存在", null);
			if (s.first("patients", p -> has(p, "openId", r.get("openId"))) == null) return envelope(false, "患者不存在", null);
			for (JsonObject p : s.find("plans", p -> has(p, "uid", r.get("uid")) && has(p, "openId", r.get("openId")))) {
				p.addProperty("openId", "");
			}
			plan.addProperty("openId", r.get("openId"));
			return envelope(true, "关联随访成功", null);
		});
		// The doctor's patients, grouped by their category.
		srv.route("api/patient/groups", r -> {
			Map<String, JsonObject> groups = new LinkedHashMap<>();
			for (JsonObject p : s.find("patients", o -> has(o, "uid", r.get("uid")))) {
				JsonObject g = groups.computeIfAbsent(p.get("typeId").getAsString(),
						k -> obj("id", p.get("typeId"), "name", FollowUpRoutes.groupName(s, p), "count", 0, "list", new JsonArray()));
				g.getAsJsonArray("list").add(p);
				g.addProperty("count", g.getAsJsonArray("list").size());
			}
			return envelope(true, "", groups.values());
		});
	}
}
