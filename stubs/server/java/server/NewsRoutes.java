/*
 * Server stand-in routes: news, community, research, lectures, ShiGuang, meetings.
 * Tables: info (news), lecture, channels (community and research channels), posts (community),
 * research, comments, shiguang, meetings, schedules. info/comment names its content by id alone,
 * so the seeded news, lectures, posts and research items keep apart ids.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;

class NewsRoutes {
	/** Rows per page of the new family's lists. */
	static final int PAGE = 6;

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	static JsonObject userOf(Store s, JsonObject row) {
		JsonObject u = s.first("users", o -> o.get("uid").getAsString().equals(str(row, "uid")));
		return u == null ? new JsonObject() : u;
	}

	static List<JsonObject> comments(Store s, String section, int cid, int replyId) {
		return s.find("comments", c -> str(c, "section").equals(section) && c.get("cid").getAsInt() == cid
				&& c.get("reply_id").getAsInt() == replyId);
	}

	/** A news or lecture row as a list item (bean.NewsBean). */
	static JsonObject newsItem(Store s, JsonObject row) {
		JsonObject o = row.deepCopy();
		o.addProperty("comment_num", comments(s, "content", row.get("id").getAsInt(), 0).size());
		return o;
	}

	/** The old family's comment list of a content id: top comments, each with its replies. */
	static JsonArray commentlist(Store s, int cid) {
		JsonArray out = new JsonArray();
		for (JsonObject c : comments(s, "content", cid, 0)) {
			JsonObject u = userOf(s, c);
			JsonArray subs = new JsonArray();
			for (JsonObject r : comments(s, "content", cid, c.get("id").getAsInt())) {
				subs.add(DoctorServer.obj("txt", r.get("txt"), "reply", str(userOf(s, r), "cname")));
			}
			out.add(DoctorServer.obj("id", c.get("id"), "avatar", str(u, "avatar"), "txt", c.get("txt"),
					"reply", str(u, "cname"), "authen", u.has("authen") ? u.get("authen").getAsInt() : 0,
					"release_date", c.get("release_date"), "subcomment", subs));
		}
		return out;
	}

	/** The channels of the news or lecture rows, in order, each with its rows (model.Info_listModel). */
	static JsonArray byChannel(Store s, String table) {
		Map<String, JsonObject> channels = new LinkedHashMap<>();
		for (JsonElement e : s.table(table)) {
			JsonObject row = e.getAsJsonObject();
			JsonObject ch = channels.computeIfAbsent(str(row, "channel"), n -> DoctorServer.obj("channel_name", n,
					"channel_img", "", "bgcolor", row.has("bgcolor") ? row.get("bgcolor") : null, "newslist", new JsonArray()));
			ch.getAsJsonArray("newslist").add(newsItem(s, row));
		}
		JsonArray out = new JsonArray();
		channels.values().forEach(out::add);
		return out;
	}

	/** A news or lecture detail (model.Info_DetailsModel); favourites of the given type count. */
	static JsonObject detail(Store s, DoctorServer.Request r, String table, String favoriteType) {
		JsonObject row = s.byId(table, r.get("id"));
		if (row == null) return AccountRoutes.result(0, "内容不存在");
		JsonObject f = s.first("favorites", o -> o.get("uid").getAsString().equals(r.get("uid"))
				&& o.get("type").getAsString().equals(favoriteType) && o.get("item_id").getAsString().equals(r.get("id")));
		return DoctorServer.obj("favorite_id", f == null ? 0 : f.get("id").getAsInt(), "if_favorite", f == null ? 0 : 1,
				"content", row, "weburl", table + "/page?id=" + r.get("id"), "commentlist", commentlist(s, row.get("id").getAsInt()));
	}

	/** A post or research row as its author shows it (model.CommunityContentModel). */
	static JsonObject content(Store s, JsonObject row) {
		JsonObject o = row.deepCopy();
		o.remove("images");
		JsonObject u = userOf(s, row);
		o.addProperty("nickname", str(u, "cname"));
		o.addProperty("avatar", str(u, "avatar"));
		o.addProperty("authen", u.has("authen") ? u.get("authen").getAsInt() : 0);
		o.addProperty("comment_num", comments(s, "content", row.get("id").getAsInt(), 0).size());
		return o;
	}

	/** The posts or research items of a channel (0: of every channel), newest first, with the channels. */
	static JsonObject board(Store s, String table, String section, int channelId) {
		JsonArray list = new JsonArray();
		List<JsonObject> rows = s.find(table, o -> channelId == 0 || o.get("channel_id").getAsInt() == channelId);
		rows.sort(Comparator.comparingInt((JsonObject o) -> o.get("id").getAsInt()).reversed());
		for (JsonObject row : rows) {
			JsonArray att = new JsonArray();
			for (JsonElement img : row.getAsJsonArray("images")) att.add(DoctorServer.obj("url", img));
			list.add(DoctorServer.obj("content", content(s, row), "content_att", att));
		}
		return DoctorServer.obj("newsList", list, "channeList", s.find("channels", o -> str(o, "section").equals(section)));
	}

	static JsonObject boardDetail(Store s, String table, String id) {
		JsonObject row = s.byId(table, id);
		if (row == null) return AccountRoutes.result(0, "内容不存在");
		JsonArray comments = commentlist(s, row.get("id").getAsInt());
		return DoctorServer.obj("comment_count", comments.size(), "content", content(s, row), "images", row.get("images"),
				"weburl", table + "/page?id=" + id, "commentlist", comments);
	}

	static JsonObject shiguangItem(JsonObject row) {
		return DoctorServer.obj("id", row.get("id"), "title", row.get("title"), "titleImg", row.get("title_img"),
				"visits", str(row, "visits"), "inTime", row.get("in_time"));
	}

	static JsonObject reply(Store s, JsonObject c) {
		JsonObject u = userOf(s, c);
		return DoctorServer.obj("id", c.get("id"), "authen", u.has("authen") && u.get("authen").getAsInt() == 1,
				"avatar", str(u, "avatar"), "nickname", str(u, "cname"), "parent_id", c.get("reply_id"),
				"release_date", c.get("release_date"), "txt", c.get("txt"));
	}

	/** The seeded posts' and research items' pictures: a solid placeholder each, served under its path. */
	static void seedPictures(DoctorServer srv) {
		for (String table : new String[] {"posts", "research"}) {
			for (JsonElement e : srv.store.table(table)) {
				for (JsonElement img : e.getAsJsonObject().getAsJsonArray("images")) {
					BufferedImage b = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = b.createGraphics();
					g.setColor(new Color(0x4070A0 + img.getAsString().hashCode() % 0x3F3F3F));
					g.fillRect(0, 0, 64, 48);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					try {
						ImageIO.write(b, "png", out);
					} catch (IOException x) {
						throw new UncheckedIOException(x);
					}
					srv.uploads.put(img.getAsString(), out.toByteArray());
				}
			}
		}
	}

	/** A meeting row in the new family's names. */
	static JsonObject meeting(JsonObject m) {
		return DoctorServer.obj("id", m.get("id"), "titleImg", m.get("title_img"), "title", m.get("name"),
				"address", m.get("address"), "startDate", m.get("begin_time"), "endDate", m.get("end_time"),
				"url", "meeting/detail?id=" + m.get("id"), "type", str(m, "type"), "visits", str(m, "visits"));
	}

	static void register(DoctorServer srv) {
		Store s = srv.store;
		seedPictures(srv);
		srv.route("info/list", r -> byChannel(s, "info"));
		srv.route("lecture/list", r -> byChannel(s, "lecture"));
		srv.route("info/search", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject row : s.find("info", o -> str(o, "title").contains(r.get("keyword")))) out.add(newsItem(s, row));
			return out;
		});
		srv.route("info/detail", r -> detail(s, r, "info", "zixun"));
		srv.route("lecture/detail", r -> detail(s, r, "lecture", "jiangtang"));
		srv.route("info/comment", r -> {
			if (AccountRoutes.user(s, r) == null) return AccountRoutes.result(0, "请先登录");
			if (r.get("txt").trim().isEmpty()) return AccountRoutes.result(0, "评论内容不能为空");
			s.insert("comments", DoctorServer.obj("section", "content", "cid", r.getInt("cid", 0), "reply_id",
					r.getInt("reply_id", 0), "uid", r.get("uid"), "txt", r.get("txt"), "pic_url", r.get("pic_url"), "release_date", now()));
			return AccountRoutes.result(1, "评论成功");
		});

		srv.route("community/index", r -> board(s, "posts", "community", 0));
		srv.route("community/list", r -> board(s, "posts", "community", r.getInt("channel_id", -1)));
		srv.route("community/detail", r -> boardDetail(s, "posts", r.get("id")));
		srv.route("communty/add", r -> {
			if (AccountRoutes.user(s, r) == null) return AccountRoutes.result(0, "请先登录");
			if (r.get("txt").trim().isEmpty()) return AccountRoutes.result(0, "内容不能为空");
			JsonArray images = new JsonArray();
			for (String pic : r.all("pic_url")) if (!pic.isEmpty()) images.add(pic);
			s.insert("posts", DoctorServer.obj("channel_id", r.getInt("channel_id", 0), "uid", r.get("uid"),
					"txt", r.get("txt"), "release_date", now(), "images", images));
			return AccountRoutes.result(1, "发帖成功");
		});
		// The research overview is its first channel; the other channels load by id.
		srv.route("science/index", r -> {
			JsonObject first = s.first("channels", o -> str(o, "section").equals("research"));
			return board(s, "research", "research", first == null ? -1 : first.get("channel_id").getAsInt());
		});
		srv.route("science/list", r -> board(s, "research", "research", r.getInt("channel_id", -1)));
		srv.route("science/detail", r -> boardDetail(s, "research", r.get("id")));

		srv.route("meeting/index", r -> {
			TreeSet<String> months = new TreeSet<>();
			JsonArray list = new JsonArray();
			for (JsonElement e : s.table("meetings")) {
				JsonObject m = e.getAsJsonObject();
				String month = str(m, "begin_time").substring(0, 7);
				months.add(month);
				if (!month.startsWith(r.get("month"))) continue;
				JsonObject sch = s.first("schedules", o -> str(o, "uid").equals(r.get("uid"))
						&& str(o, "meeting_id").equals(m.get("id").getAsString()));
				JsonObject o = m.deepCopy();
				o.add("meeting_id", m.get("id"));
				o.addProperty("if_schedule", sch == null ? 0 : 1);
				o.addProperty("schedule_id", sch == null ? 0 : sch.get("id").getAsInt());
				list.add(o);
			}
			JsonArray monthList = new JsonArray();
			for (String m : months) monthList.add(DoctorServer.obj("month", m));
			return DoctorServer.obj("monthList", monthList, "meetingList", list);
		});
		srv.route("shedule/calcel", r -> s.remove("schedules", o -> o.get("id").getAsString().equals(r.get("id"))
				&& str(o, "uid").equals(r.get("uid"))) ? AccountRoutes.result(1, "已取消") : AccountRoutes.result(0, "日程不存在"));
		srv.route("api/meeting/topic", r -> {
			int type = r.getInt("typeId", -1), offset = r.getInt("offset", 0);
			List<JsonObject> rows = s.find("meetings", o -> type <= 0 || o.get("type").getAsInt() == type);
			JsonArray out = new JsonArray();
			for (JsonObject m : rows.subList(Math.min(offset, rows.size()), Math.min(offset + PAGE, rows.size()))) {
				out.add(meeting(m));
			}
			return DoctorServer.envelope(true, "", out);
		});

		// ShiGuang: the list sends its rows as "StarsNewss", the search as "starsNewss" (bean.ScientificBean has both).
		srv.route("api/shiguang/list", r -> {
			int type = r.getInt("type", 1), offset = r.getInt("offset", 0);
			List<JsonObject> rows = s.find("shiguang", o -> o.get("type").getAsInt() == type);
			JsonArray items = new JsonArray(), banners = new JsonArray();
			for (JsonObject row : rows.subList(Math.min(offset, rows.size()), Math.min(offset + PAGE, rows.size()))) {
				items.add(shiguangItem(row));
			}
			for (JsonObject row : s.find("shiguang", o -> o.get("banner").getAsInt() == 1)) {
				banners.add(DoctorServer.obj("id", row.get("id"), "type", "11", "contentId", row.get("id"),
						"img", row.get("title_img"), "title", row.get("title")));
			}
			return DoctorServer.envelope(true, "", DoctorServer.obj("banners", banners, "StarsNewss", items));
		});
		srv.route("api/shiguang/search", r -> {
			JsonArray items = new JsonArray();
			for (JsonObject row : s.find("shiguang", o -> str(o, "title").contains(r.get("keyword")))) items.add(shiguangItem(row));
			return DoctorServer.envelope(true, "", DoctorServer.obj("starsNewss", items));
		});
		srv.route("api/lecture/detail", r -> {
			JsonObject row = s.byId("shiguang", r.get("id"));
			if (row == null) return DoctorServer.envelope(false, "文章不存在", null);
			List<JsonObject> top = comments(s, "shiguang", row.get("id").getAsInt(), 0);
			JsonArray list = new JsonArray();
			for (JsonObject c : top) {
				JsonObject o = reply(s, c);
				JsonArray replies = new JsonArray();
				for (JsonObject sub : comments(s, "shiguang", row.get("id").getAsInt(), c.get("id").getAsInt())) replies.add(reply(s, sub));
				o.add("replayList", replies);
				list.add(o);
			}
			return DoctorServer.envelope(true, "", DoctorServer.obj("id", row.get("id"), "title", row.get("title"),
					"info", row.get("info"), "count", row.get("visits"), "createTime", row.get("in_time"),
					"webUrl", "shiguang/page?id=" + row.get("id"), "commentList", list));
		});
		srv.route("api/lecture/comment", r -> {
			if (AccountRoutes.user(s, r) == null) return DoctorServer.envelope(false, "请先登录", null);
			if (r.get("txt").trim().isEmpty()) return DoctorServer.envelope(false, "评论内容不可为空", null);
			s.insert("comments", DoctorServer.obj("section", "shiguang", "cid", r.getInt("id", 0), "reply_id", r.getInt("replyId", 0),
					"uid", r.get("uid"), "txt", r.get("txt"), "pic_url", "", "release_date", now()));
			return DoctorServer.envelope(true, "评论成功", null);
		});
	}
}
