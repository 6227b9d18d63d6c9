/*
 * Server stand-in routes: the toolbox's examinations, drugs (by channel and by name),
 * normal values and English terms (old family: bare JSON arrays), and the intraocular lens lists
 * (new family: {success, msg, data}). Page and image paths are relative to the server's address,
 * except a lens calculation's url, which the app takes as a whole address. The pictures the rows
 * name are served from the data folder (img/tools).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

class ToolRoutes {
	static void register(DoctorServer srv) {
		Store s = srv.store;
		for (String name : new String[] {"exam-front.png", "exam-fundus.png", "exam-field.png", "lens.png"}) {
			try (InputStream in = ToolRoutes.class.getResourceAsStream("/server/img/tools/" + name)) {
				srv.uploads.put("img/tools/" + name, in.readAllBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		srv.route("tools/check", r -> s.table("examinations"));
		srv.route("tools/drug", r -> s.table("drug_channels"));
		srv.route("tools/druglist", r -> {
			if (r.params.containsKey("keyword")) {
				String keyword = r.get("keyword").trim();
				return s.find("drugs", o -> !keyword.isEmpty() && o.get("name").getAsString().contains(keyword));
			}
			int channel = r.getInt("id", -1);
			return s.find("drugs", o -> o.get("channel_id").getAsInt() == channel);
		});
		srv.route("tools/normal", r -> s.table("normal_values"));
		srv.route("tools/english", r -> s.table("english_terms"));
		srv.route("api/rengongjt/index", r -> DoctorServer.envelope(true, "", s.table("lenses")));
		srv.route("api/rengongjt/params", r -> DoctorServer.envelope(true, "", s.table("lens_parameters")));
		srv.route("api/rengongjt/calcs", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : s.table("lens_calculations")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("url", srv.base + o.get("url").getAsString());
				out.add(o);
			}
			return DoctorServer.envelope(true, "", out);
		});
	}
}
