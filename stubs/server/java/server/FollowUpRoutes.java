/*
 * Server stand-in routes: follow-up patients, chat, bookings, fees, clinic hours, profile.
 * Every row belongs to a doctor (uid). Tables: patients (openId, remark as nickName, group typeId,
 * profile, results), patient_groups, chats (one row a message; "from" is the doctor's uid or the
 * patient's openId; a patient's message is unread until the doctor's chat polls it), bookings
 * (extra slots: day = days from today, period am/pm/nm, flag 0 open, 1 agreed, -1 declined),
 * payments, clinic_hours, clinic_requests, fee_options, tags; a patient's case is his row
 * of cases (openId), with its case_categories. The doctor's fee, tags, intro and verification
 * (flag: 0 none, 1 verified, 2 in review, 3 refused) are fields of his users row.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static server.DoctorServer.envelope;
import static server.DoctorServer.obj;

class FollowUpRoutes {
	static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	static final String[] AUTH = {"未认证", "已认证", "认证中", "认证失败"};
	static final String[] PERIODS = {"am", "pm", "nm"};
	static final String[] PERIOD_NAMES = {"上午", "下午", "晚上"};

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The date of a booking: its day counted from today. */
	static String date(int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static String week(int day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, day);
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	static String when(JsonObject booking) {
		int day = booking.get("day").getAsInt();
		return date(day) + " " + week(day) + " " + PERIOD_NAMES[List.of(PERIODS).indexOf(str(booking, "period"))];
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;

		srv.route("api/weishi/home", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return envelope(false, "请先登录", null);
			int flag = u.has("flag") ? u.get("flag").getAsInt() : 0;
			int auth = flag == 3 ? -1 : flag;
			long schedule = s.find("bookings", b -> mine(b, r) && b.get("flag").getAsInt() >= 0 && b.get("day").getAsInt() >= 0).size();
			long unread = s.find("chats", m -> mine(m, r) && !str(m, "from").equals(r.get("uid")) && !m.get("read").getAsBoolean()).size();
			List<JsonObject> rows = chatRows(s, r);
			return envelope(true, "", obj("scheduleCount", String.valueOf(schedule), "noReadCount", String.valueOf(unread),
					"auth", auth, "isShow", auth == 1 ? 1 : 0, "photo", str(u, "avatar"),
					"chatList", rows.subList(0, Math.min(5, rows.size()))));
		});
		srv.route("api/weishi/chats", r -> envelope(true, "", page(chatRows(s, r), r.getInt("page", 1), r.getInt("size", 15))));
		srv.route("api/chat/new", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject m : s.find("chats", m -> mine(m, r) && str(m, "openId").equals(r.get("openId"))
					&& !str(m, "from").equals(r.get("uid")) && !m.get("read").getAsBoolean())) {
				m.addProperty("read", true);
				out.add(message(m));
			}
			return envelope(true, "", out);
		});
		srv.route("api/chat/send", r -> {
			if (patient(s, r, r.get("openId")) == null) return envelope(false, "患者不存在", null);
			if (r.get("content").trim().isEmpty()) return envelope(false, "消息内容不能为空", null);
			JsonObject m = s.insert("chats", obj("uid", r.get("uid"), "openId", r.get("openId"), "from", r.get("uid"),
					"typeCode", r.get("typeCode"), "typeName", r.get("typeName"), "content", r.get("content"),
					"createTime", now(), "read", true));
			return envelope(true, "", message(m));
		});
		srv.route("api/chat/notice", r -> {
			List<String> to = new ArrayList<>();
			for (String id : (r.get("openId").isEmpty() ? r.get("openIds") : r.get("openId")).split(",")) {
				if (patient(s, r, id) != null) to.add(id);
			}
			if (to.isEmpty()) return envelope(false, "请选择患者", null);
			for (String id : to) {
				s.insert("chats", obj("uid", r.get("uid"), "openId", id, "from", r.get("uid"), "typeCode", "notice", "typeName", "notice",
						"content", r.get("content"), "url", r.get("url"), "template", r.get("template"), "createTime", now(), "read", true));
			}
			return envelope(true, "已发送", null);
		});
		srv.route("api/chat/visitplan", r -> {
			JsonObject p = patient(s, r, r.get("openId"));
			JsonObject plan = p == null ? null : s.first("plans", o -> mine(o, r) && str(o, "openId").equals(r.get("openId")));
			if (plan == null) return envelope(false, "该患者还没有随访计划", null);
			JsonObject res = envelope(true, "", null);
			res.add("name", plan.get("name"));
			res.addProperty("url", srv.base + "page/plan?id=" + str(plan, "id"));
			return res;
		});
		srv.route("api/upload/media", r -> {
			byte[] data = r.files.get("file");
			if (data == null || data.length == 0) return envelope(false, "文件上传失败", null);
			return envelope(true, "", obj("typeCode", r.get("typeCode"), "typeName", r.get("typeName"),
					"filePath", srv.saveUpload(r.fileNames.get("file"), data)));
		});
		srv.route("api/upload/avatar", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			byte[] data = r.files.get("file");
			if (u == null || data == null) return envelope(false, "上传失败", null);
			u.addProperty("avatar", srv.saveUpload(r.fileNames.get("file"), data));
			return envelope(true, "", obj("url", u.get("avatar")));
		});

		srv.route("api/plus/list", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject b : s.find("bookings", b -> mine(b, r))) rows.add(plusRow(s, r, b));
			return envelope(true, "", rows);
		});
		srv.route("api/plus/verdict", r -> {
			int verdict = r.getInt("verdict", 0);
			JsonObject b = s.first("bookings", o -> mine(o, r) && (o.get("id").getAsString().equals(r.get("id"))
					|| r.getInt("id", 0) == 0 && str(o, "openId").equals(r.get("openId")) && o.get("flag").getAsInt() == 0));
			if (b == null) return envelope(false, "加号不存在", null);
			if (b.get("flag").getAsInt() != 0) return envelope(false, "该加号已处理", null);
			if (verdict != 1 && verdict != -1) return envelope(false, "参数错误", null);
			b.addProperty("flag", verdict);
			return envelope(true, verdict == 1 ? "已同意" : "已拒绝", null);
		});
		srv.route("api/plus/approveall", r -> {
			List<String> ids = List.of(r.get("openIds").split(","));
			for (JsonObject b : s.find("bookings", b -> mine(b, r) && b.get("flag").getAsInt() == 0 && ids.contains(str(b, "openId")))) {
				b.addProperty("flag", 1);
			}
			return envelope(true, "", null);
		});
		srv.route("api/plus/date", r -> {
			JsonObject data = new JsonObject();
			String title = r.get("date");
			for (int i = 0; i < PERIODS.length; i++) {
				JsonArray list = new JsonArray();
				for (JsonObject b : bookingsOn(s, r, r.get("date"))) {
					if (!str(b, "period").equals(PERIODS[i])) continue;
					JsonObject p = patient(s, r, str(b, "openId"));
					title = date(b.get("day").getAsInt()) + " " + week(b.get("day").getAsInt());
					list.add(obj("type", b.get("flag"), "createTime", b.get("createTime"), "nickName", p == null ? "" : str(p, "nickName"),
							"openId", b.get("openId"), "photo", p == null ? "" : str(p, "photo"), "typeName", p == null ? "" : groupName(s, p)));
				}
				data.add(PERIODS[i], list);
			}
			data.addProperty("title", title);
			return envelope(true, "", data);
		});

		srv.route("api/patient/qrcode", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return envelope(false, "请先登录", null);
			return envelope(true, "", obj("barcode", qrCode(srv, srv.base + "page/doctor?uid=" + r.get("uid")), "photo", str(u, "avatar"),
					"hospital", str(u, "hospital"), "name", str(u, "cname"), "job", str(u, "duty")));
		});
		srv.route("api/patient/list", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject p : s.find("patients", p -> mine(p, r))) rows.add(patientRow(s, p));
			int size = Math.max(1, r.getInt("size", 15));
			return envelope(true, "", obj("patients", page(rows, r.getInt("page", 1), size),
					"pageInfo", obj("totalPages", (rows.size() + size - 1) / size)));
		});
		srv.route("api/patient/bytype", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject p : s.find("patients", p -> mine(p, r) && str(p, "typeId").equals(r.get("typeId")))) rows.add(patientRow(s, p));
			return envelope(true, "", obj("patients", rows, "pageInfo", obj("totalPages", 1)));
		});
		srv.route("api/patient/types", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : s.find("patient_groups", g -> mine(g, r))) {
				int count = s.find("patients", p -> mine(p, r) && str(p, "typeId").equals(str(g, "id"))).size();
				out.add(obj("id", g.get("id"), "name", g.get("name"), "count", count));
			}
			return envelope(true, "", out);
		});
		srv.route("api/patient/detail", r -> {
			JsonObject p = patient(s, r, r.get("openId"));
			if (p == null) return envelope(false, "患者不存在", null);
			JsonObject plus = s.first("bookings", b -> mine(b, r) && str(b, "openId").equals(r.get("openId")) && b.get("flag").getAsInt() == 0);
			JsonObject c = patientCase(s, r, r.get("openId"));
			JsonArray charges = new JsonArray();
			for (JsonObject pay : s.find("payments", o -> mine(o, r) && str(o, "openId").equals(r.get("openId")))) {
				charges.add(obj("dateTime", pay.get("dateTime"), "description", pay.get("description")));
			}
			return envelope(true, "", obj("nickname", p.get("nickName"), "createTime", p.get("createDate"), "typeName", groupName(s, p),
					"photo", p.get("photo"), "hasPlus", plus != null, "plusX", plus == null ? 0 : plus.get("day").getAsInt(),
					"plusY", plus == null ? 0 : List.of(PERIODS).indexOf(str(plus, "period")), "plusDate", plus == null ? "" : when(plus),
					"patientInfo", obj("name", p.get("name"), "sex", p.get("sex"), "birthday", p.get("birthday"),
							"mobile", p.get("mobile"), "patientNum", p.get("patientNum"), "card", p.get("card")),
					"caseInfoVo", c == null ? new JsonObject() : obj("id", c.get("id"), "caseDate", c.get("visit_date"),
							"typeName", c.get("case_type"), "description", c.get("conditions"), "diagnose", c.get("diagnosis")),
					"resultList", p.has("results") ? p.get("results") : new JsonArray(), "chargeList", charges));
		});
		srv.route("api/patient/delete", r -> s.remove("patients", p -> mine(p, r) && str(p, "openId").equals(r.get("openId")))
				? envelope(true, "已删除", null) : envelope(false, "患者不存在", null));
		srv.route("api/patient/remark", r -> {
			JsonObject p = patient(s, r, r.get("openId"));
			if (p == null) return envelope(false, "患者不存在", null);
			if (r.get("remark").trim().isEmpty()) return envelope(false, "请输入备注", null);
			p.addProperty("nickName", r.get("remark").trim());
			return envelope(true, "", null);
		});
		srv.route("api/patient/modify", r -> {
			JsonObject p = patient(s, r, r.get("openId"));
			if (p == null) return envelope(false, "患者不存在", null);
			if (r.get("name").trim().isEmpty()) return envelope(false, "请填写患者姓名", null);
			for (String k : new String[] {"name", "sex", "birthday", "mobile"}) p.addProperty(k, r.get(k).trim());
			return envelope(true, "修改成功", null);
		});

		srv.route("api/case/detail", r -> {
			JsonObject c = patientCase(s, r, r.get("openId"));
			if (c == null) return envelope(false, "该患者还没有病历", null);
			JsonObject cases = c.deepCopy();
			cases.remove("case_courses");
			cases.add("case_id", c.get("id"));
			JsonObject res = envelope(true, "", null);
			res.add("cases", cases);
			res.add("case_courses", c.has("case_courses") ? c.get("case_courses") : new JsonArray());
			return res;
		});
		srv.route("api/case/modify", r -> {
			JsonObject c = patientCase(s, r, r.get("openId"));
			if (c == null) return envelope(false, "该患者还没有病历", null);
			if (r.get("type").isEmpty() || r.get("date").isEmpty()) return envelope(false, "请选择病例类型和就诊时间", null);
			JsonObject cat = s.first("case_categories", o -> mine(o, r) && str(o, "name").equals(r.get("type")));
			if (cat != null) c.add("type_id", cat.get("id"));
			c.addProperty("case_type", r.get("type"));
			c.addProperty("visit_date", r.get("date"));
			c.addProperty("diagnosis", r.get("diagnosis"));
			c.addProperty("conditions", r.get("history"));
			return envelope(true, "", null);
		});
		srv.route("api/case/linkedcategories", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject[] g : categories(s, r)) out.add(obj("id", g[0].get("id"), "name", g[0].get("name"), "num", g[1].get("n")));
			return out;
		});
		srv.route("api/case/categories", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject[] g : categories(s, r)) out.add(obj("id", g[0].get("id"), "name", g[0].get("name"), "count", g[1].get("n")));
			return envelope(true, "", out);
		});
		srv.route("api/case/search", r -> {
			String key = r.get("keyword").trim();
			JsonArray out = new JsonArray();
			for (JsonObject c : s.find("cases", c -> mine(c, r) && !key.isEmpty() && (str(c, "name").contains(key)
					|| str(c, "visit_date").contains(key) || str(c, "diagnosis").contains(key) || str(c, "record_no").contains(key)))) {
				out.add(obj("id", c.get("id"), "name", c.get("name")));
			}
			return envelope(true, "", out);
		});

		srv.route("api/setting/home", r -> {
			JsonArray days = new JsonArray();
			for (int d = 0; d < 7; d++) {
				days.add(obj("week", week(d), "plusDate", date(d), "count", bookingsOn(s, r, date(d)).size()));
			}
			JsonObject res = envelope(true, "", days);
			JsonArray charges = new JsonArray();
			for (JsonObject pay : s.find("payments", o -> mine(o, r))) {
				charges.add(obj("dateTime", pay.get("dateTime"), "description", pay.get("description")));
			}
			res.add("chargeList", charges);
			return res;
		});
		srv.route("api/setting/charges", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			JsonArray out = new JsonArray();
			for (JsonElement e : s.table("fee_options")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("flag", u != null && str(u, "feeId").equals(str(o, "id")));
				o.addProperty("uid", r.get("uid"));
				out.add(o);
			}
			return envelope(true, "", out);
		});
		srv.route("api/setting/charge", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null || s.byId("fee_options", r.get("id")) == null) return envelope(false, "请选择收费额度", null);
			u.addProperty("feeId", r.get("id"));
			return envelope(true, "", null);
		});
		srv.route("api/setting/clinictime", r -> envelope(true, "", s.find("clinic_hours", o -> mine(o, r))));
		srv.route("api/setting/clinictime/apply", r -> {
			if (r.get("content").trim().isEmpty()) return envelope(false, "请输入门诊时间", null);
			s.insert("clinic_requests", obj("uid", r.get("uid"), "content", r.get("content"), "createTime", now()));
			return envelope(true, "", null);
		});
		srv.route("api/setting/profile", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return envelope(false, "请先登录", null);
			JsonArray mine = new JsonArray();
			for (JsonElement t : s.table("tags")) {
				if (u.has("tags") && u.getAsJsonArray("tags").contains(t.getAsJsonObject().get("id"))) mine.add(t);
			}
			int flag = u.has("flag") ? u.get("flag").getAsInt() : 0;
			return envelope(true, "", obj("hospital", str(u, "hospital"), "jobTitle", str(u, "duty"), "officeId", str(u, "duty"),
					"intro", str(u, "intro"), "auth", AUTH[Math.max(0, Math.min(3, flag))], "zyzs", u.has("zyzs") && u.get("zyzs").getAsBoolean(),
					"zgzs", u.has("zgzs") && u.get("zgzs").getAsBoolean(), "tagsList", s.table("tags"), "myTagList", mine));
		});
		srv.route("api/setting/profile/update", r -> {
			JsonObject u = AccountRoutes.user(s, r);
			if (u == null) return envelope(false, "请先登录", null);
			if (r.get("hospital").trim().isEmpty() || r.get("intro").trim().isEmpty() || r.get("officeId").isEmpty()) {
				return envelope(false, "请填写完整", null);
			}
			JsonArray tags = new JsonArray();
			for (String id : r.get("tags").split(",")) {
				if (s.byId("tags", id.trim()) != null) tags.add(Integer.parseInt(id.trim()));
			}
			if (tags.size() == 0 || tags.size() > 5) return envelope(false, "请选择1到5项专长", null);
			u.addProperty("hospital", r.get("hospital").trim());
			u.addProperty("duty", r.get("officeId"));
			u.addProperty("intro", r.get("intro"));
			u.add("tags", tags);
			if (!r.get("avatar").isEmpty()) u.addProperty("avatar", r.get("avatar"));
			u.addProperty("zyzs", Boolean.parseBoolean(r.get("zyzs")));
			u.addProperty("zgzs", Boolean.parseBoolean(r.get("zgzs")));
			u.addProperty("flag", 2);
			return envelope(true, "已提交审核", null);
		});
	}

	/** A PNG of the QR code of text, stored as an upload; its path. */
	static String qrCode(DoctorServer srv, String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			for (int y = 0; y < m.getHeight(); y++) {
				rows.write(0);
				for (int x = 0; x < m.getWidth(); x++) rows.write(m.get(x, y) ? 0 : 255);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(m.getWidth()).putInt(m.getHeight()).put(new byte[] {8, 0, 0, 0, 0}).array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				rows.writeTo(d);
			}
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return srv.saveUpload("qrcode.png", png.toByteArray());
		} catch (WriterException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		png.write(ByteBuffer.allocate(4).putInt(data.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(data);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	static boolean mine(JsonObject row, DoctorServer.Request r) {
		return str(row, "uid").equals(r.get("uid")) && !r.get("uid").isEmpty();
	}

	static JsonObject patient(Store s, DoctorServer.Request r, String openId) {
		return s.first("patients", p -> mine(p, r) && str(p, "openId").equals(openId));
	}

	static JsonObject patientCase(Store s, DoctorServer.Request r, String openId) {
		return s.first("cases", c -> mine(c, r) && str(c, "openId").equals(openId));
	}

	static String groupName(Store s, JsonObject p) {
		JsonObject g = s.byId("patient_groups", str(p, "typeId"));
		return g == null ? "" : str(g, "name");
	}

	static List<JsonObject> bookingsOn(Store s, DoctorServer.Request r, String date) {
		return s.find("bookings", b -> mine(b, r) && b.get("flag").getAsInt() >= 0 && date(b.get("day").getAsInt()).equals(date));
	}

	/** Each case category of the doctor, with {n: its number of cases}. */
	static List<JsonObject[]> categories(Store s, DoctorServer.Request r) {
		List<JsonObject[]> out = new ArrayList<>();
		for (JsonObject g : s.find("case_categories", g -> mine(g, r))) {
			int n = s.find("cases", c -> mine(c, r) && str(c, "type_id").equals(str(g, "id"))).size();
			out.add(new JsonObject[] {g, obj("n", n)});
		}
		return out;
	}

	static JsonObject message(JsonObject m) {
		return obj("typeCode", m.get("typeCode"), "typeName", m.get("typeName"), "from", m.get("from"),
				"content", m.get("content"), "createTime", m.get("createTime"));
	}

	static JsonObject patientRow(Store s, JsonObject p) {
		return obj("openId", p.get("openId"), "nickName", p.get("nickName"), "photo", p.get("photo"), "typeId", str(p, "typeId"),
				"typeName", groupName(s, p), "createDate", p.get("createDate"));
	}

	static JsonObject plusRow(Store s, DoctorServer.Request r, JsonObject b) {
		JsonObject p = patient(s, r, str(b, "openId"));
		return obj("id", b.get("id"), "openId", b.get("openId"), "nickname", p == null ? "" : str(p, "nickName"),
				"photo", p == null ? "" : str(p, "photo"), "chatName", "plus", "content", when(b),
				"typeName", p == null ? "" : groupName(s, p), "dateTime", b.get("createTime"), "count", 0, "flag", b.get("flag"));
	}

	/** The doctor's chats, newest first: each patient's last message with his unread count, and the bookings. */
	static List<JsonObject> chatRows(Store s, DoctorServer.Request r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : s.find("patients", p -> mine(p, r))) {
			List<JsonObject> msgs = s.find("chats", m -> mine(m, r) && str(m, "openId").equals(str(p, "openId")));
			if (msgs.isEmpty()) continue;
			JsonObject last = msgs.get(msgs.size() - 1);
			long unread = msgs.stream().filter(m -> !str(m, "from").equals(r.get("uid")) && !m.get("read").getAsBoolean()).count();
			rows.add(obj("id", last.get("id"), "openId", p.get("openId"), "nickname", p.get("nickName"), "photo", p.get("photo"),
					"chatName", last.get("typeName"), "content", last.get("content"), "typeName", groupName(s, p),
					"dateTime", last.get("createTime"), "count", unread, "flag", 0));
		}
		for (JsonObject b : s.find("bookings", b -> mine(b, r))) rows.add(plusRow(s, r, b));
		rows.sort(Comparator.comparing((JsonObject o) -> str(o, "dateTime")).reversed());
		return rows;
	}

	/** Page n (from 1) of size rows. */
	static List<JsonObject> page(List<JsonObject> rows, int n, int size) {
		int from = Math.max(0, (n - 1) * size);
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}
}
