/*
 * Server stand-in routes: guides, literature search, journals, manuals, atlas.
 * Tables: guide_channels and gallery_channels (channel trees), guide and gallery (their items),
 * journals, journal_issues, magazine (journal articles), subscriptions, manuals, manual_sections
 * and manual_files. Every PDF a row names is served as a real small PDF made here at start; atlas
 * pictures and manual covers are plain PNGs made the same way. Detail pages are small HTML pages.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

class GuideRoutes {
	/** Rows per page of the new family's paged lists (they page by the offset sent). */
	static final int PAGE = 5;

	static void register(DoctorServer srv) {
		Store s = srv.store;
		for (String t : new String[] {"guide", "magazine", "manual_files"}) {
			for (JsonElement e : s.table(t)) {
				String path = str(e.getAsJsonObject(), t.equals("manual_files") ? "url" : "pdf_url");
				if (path.endsWith(".pdf")) srv.uploads.put(path, pdf(path.substring(path.lastIndexOf('/') + 1)));
			}
		}
		for (JsonElement e : s.table("gallery")) {
			srv.uploads.put("gallery/img_" + str(e.getAsJsonObject(), "id") + ".png", png(new Color(0x2E7D32)));
		}
		for (JsonElement e : s.table("manuals")) {
			String cover = str(e.getAsJsonObject(), "titleImg");
			if (!cover.isEmpty()) srv.uploads.put(cover, png(new Color(0x1565C0)));
		}

		// Guides (临床指南) and the atlas (图谱): channel trees, their items, a detail page each
		srv.route("guide/index", r -> s.table("guide_channels"));
		srv.route("gallery/index", r -> s.table("gallery_channels"));
		srv.route("guide/list", r -> s.find("guide", o -> str(o, "channel_id").equals(r.get("id"))));
		srv.route("gallery/list", r -> s.find("gallery", o -> str(o, "channel_id").equals(r.get("id"))));
		srv.route("guide/detail", r -> detail(s, r, "guide", "zhinan"));
		srv.route("gallery/detail", r -> detail(s, r, "gallery", "tupu"));
		srv.route("guide/page", r -> page(s.byId("guide", r.get("id")), "description", "release_date"));
		srv.route("gallery/page", r -> {
			JsonObject g = s.byId("gallery", r.get("id"));
			return g == null ? null : page(g, "description") + "<p><img src=\"img_" + r.get("id") + ".png\" width=\"100%\"></p>";
		});
		srv.route("api/guide/search", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject g : s.find("guide", o -> str(o, "title").contains(r.get("keyword").trim()))) {
				String pdf = str(g, "pdf_url");
				out.add(DoctorServer.obj("id", g.get("id"), "title", g.get("title"), "url", srv.base + "guide/page?id=" + str(g, "id"),
						"fileUrl", pdf.isEmpty() ? "" : srv.base + pdf));
			}
			return DoctorServer.envelope(true, "", out);
		});

		// Journals (期刊): subscriptions of the old family, a journal's articles, article details
		srv.route("magazine/index", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject sub : s.find("subscriptions", o -> str(o, "uid").equals(r.get("uid")))) {
				JsonObject j = s.byId("journals", str(sub, "magazine_id"));
				if (j != null) out.add(DoctorServer.obj("id", j.get("id"), "name", j.get("name"), "title_img", j.get("title_img")));
			}
			return out;
		});
		srv.route("magazine/maglist", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject j : s.find("journals", o -> str(o, "name").contains(r.get("keyword").trim()))) {
				out.add(DoctorServer.obj("id", j.get("id"), "name", j.get("name"), "title_img", j.get("title_img"),
						"subscribed", subscription(s, r.get("uid"), str(j, "id")) == null ? "未订阅" : "已订阅"));
			}
			return out;
		});
		srv.route("magazine/subscribe", r -> {
			if (AccountRoutes.user(s, r) == null) return AccountRoutes.result(0, "请先登录");
			if (s.byId("journals", r.get("magazine_id")) == null) return AccountRoutes.result(0, "期刊不存在");
			if (subscription(s, r.get("uid"), r.get("magazine_id")) == null) {
				s.insert("subscriptions", DoctorServer.obj("uid", r.get("uid"), "magazine_id", r.get("magazine_id")));
			}
			return AccountRoutes.result(1, "订阅成功");
		});
		srv.route("magazine/cancel", r -> s.remove("subscriptions", o -> str(o, "uid").equals(r.get("uid"))
				&& str(o, "magazine_id").equals(r.get("magazine_id"))) ? AccountRoutes.result(1, "已取消订阅") : AccountRoutes.result(0, "未订阅该期刊"));
		srv.route("magazine/list", r -> articles(s, o -> str(o, "magazine_id").equals(r.get("magazine_id"))));
		srv.route("magazine/search", r -> {
			String k = r.get("keyword").trim();
			return articles(s, o -> str(o, "title").contains(k) || str(o, "author").contains(k) || str(o, "short_title").contains(k));
		});
		srv.route("magazine/detail", r -> {
			JsonObject a = s.byId("magazine", r.get("id"));
			if (a == null) return null;
			JsonObject o = detail(s, r, "magazine", "qikan");
			o.add("title", a.get("title"));
			o.addProperty("magazine_name", journalName(s, a));
			o.add("release_date", a.get("release_date"));
			o.addProperty("origin_url", str(a, "origin_url").isEmpty() ? "" : srv.base + str(a, "origin_url"));
			return o;
		});
		srv.route("magazine/page", r -> {
			JsonObject a = s.byId("magazine", r.get("id"));
			return a == null ? null : page(a, "short_title", "author") + "<p>" + journalName(s, a) + "</p>";
		});
		// The new family's journals: a journal's issues, an issue's articles
		srv.route("api/qikan/types", r -> list(s.find("journal_issues", o -> str(o, "journal_id").equals(r.get("id"))), r, null));
		srv.route("api/qikan/files", r -> list(s.find("magazine", o -> str(o, "issue_id").equals(r.get("typeId"))), r,
				a -> a.addProperty("url", srv.base + "magazine/page?id=" + str(a, "id"))));

		// Pocket manuals (口袋手册): manuals by language, their sections, a section's files
		srv.route("api/shouce/list", r -> list(s.find("manuals", o -> str(o, "lang").equals(r.get("lang"))), r,
				m -> m.addProperty("titleImg", srv.base + str(m, "titleImg"))));
		srv.route("api/shouce/types", r -> list(s.find("manual_sections", o -> str(o, "manual_id").equals(r.get("id"))), r, null));
		srv.route("api/shouce/files", r -> list(s.find("manual_files", o -> str(o, "section_id").equals(r.get("typeId"))), r,
				f -> f.addProperty("url", srv.base + str(f, "url"))));
		srv.route("api/shouce/search", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject f : s.find("manual_files", o -> str(o, "title").contains(r.get("keyword").trim()))) {
				out.add(DoctorServer.obj("id", f.get("id"), "title", f.get("title"), "url", srv.base + str(f, "url")));
			}
			return DoctorServer.envelope(true, "", out);
		});
		// The old family's manual list: the manuals, or with an id the sections of that manual
		srv.route("manual/index", r -> {
			JsonArray out = new JsonArray();
			List<JsonObject> rows = r.params.containsKey("id")
					? s.find("manual_sections", o -> str(o, "manual_id").equals(r.get("id"))) : s.find("manuals", o -> true);
			for (JsonObject o : rows) out.add(DoctorServer.obj("channel_id", o.get("id"), "channel_name", o.get("title")));
			return out;
		});
		srv.route("manual/section", r -> {
			JsonObject sec = s.byId("manual_sections", r.get("id"));
			if (sec == null) return null;
			StringBuilder b = new StringBuilder(page(sec));
			for (JsonObject f : s.find("manual_files", o -> str(o, "section_id").equals(r.get("id")))) {
				b.append("<p><a href=\"").append(srv.base).append(str(f, "url")).append("\">").append(str(f, "title")).append("</a></p>");
			}
			return b.toString();
		});
		srv.route("manual/page", r -> page(s.byId("manual_files", r.get("id"))));
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** The old family's detail reply: the item's page and the user's favourite of it. */
	static JsonObject detail(Store s, DoctorServer.Request r, String table, String type) {
		if (s.byId(table, r.get("id")) == null) return null;
		JsonObject f = s.first("favorites", o -> str(o, "uid").equals(r.get("uid")) && str(o, "type").equals(type)
				&& str(o, "item_id").equals(r.get("id")));
		return DoctorServer.obj("weburl", table + "/page?id=" + r.get("id"), "favorite_id", f == null ? 0 : f.get("id").getAsInt(),
				"if_favorite", f == null ? 0 : 1);
	}

	static JsonObject subscription(Store s, String uid, String journal) {
		return s.first("subscriptions", o -> str(o, "uid").equals(uid) && str(o, "magazine_id").equals(journal));
	}

	static String journalName(Store s, JsonObject article) {
		JsonObject j = s.byId("journals", str(article, "magazine_id"));
		return j == null ? "" : str(j, "name");
	}

	/** Articles as the journal lists read them, each with its journal's name. */
	static JsonArray articles(Store s, Predicate<JsonObject> p) {
		JsonArray out = new JsonArray();
		for (JsonObject a : s.find("magazine", p)) {
			JsonObject o = a.deepCopy();
			o.addProperty("magazine_name", journalName(s, a));
			out.add(o);
		}
		return out;
	}

	/** One page of rows, from the offset sent, as the new family's reply; each row copied and completed. */
	static JsonObject list(List<JsonObject> rows, DoctorServer.Request r, java.util.function.Consumer<JsonObject> complete) {
		JsonArray out = new JsonArray();
		int from = Math.max(0, r.getInt("offset", 0));
		for (int i = from; i < rows.size() && i < from + PAGE; i++) {
			JsonObject o = rows.get(i).deepCopy();
			if (complete != null) complete.accept(o);
			out.add(o);
		}
		return DoctorServer.envelope(true, "", out);
	}

	/** A small HTML page of a row: its title and the given fields. */
	static String page(JsonObject row, String... fields) {
		if (row == null) return null;
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(str(row, "title"))
				.append("</title></head><body><h3>").append(str(row, "title")).append("</h3>");
		for (String f : fields) b.append("<p>").append(str(row, f)).append("</p>");
		return b.toString();
	}

	/** A real two-page PDF that names its file and page on each page. */
	static byte[] pdf(String name) {
		String[] pages = new String[2];
		for (int i = 0; i < 2; i++) {
			pages[i] = "0.08 0.4 0.75 rg 40 700 515 60 re f BT /F1 24 Tf 40 640 Td (" + name + ") Tj 0 -40 Td (page " + (i + 1)
					+ " of 2) Tj ET";
		}
		String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 5 0 R/Resources<</Font<</F1 7 0 R>>>>>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 6 0 R/Resources<</Font<</F1 7 0 R>>>>>>",
				"<</Length " + pages[0].length() + ">>\nstream\n" + pages[0] + "\nendstream",
				"<</Length " + pages[1].length() + ">>\nstream\n" + pages[1] + "\nendstream",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			offsets[i] = b.length();
			b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
		b.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A plain picture of one colour. */
	static byte[] png(Color c) {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 90; y++) img.setRGB(x, y, c.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
