/*
 * The app's backend stand-in: a small working server on the JDK's HttpServer with Gson.
 * Data lives in memory, seeded at start from the JSON files of stubs/server/data; every answer is
 * computed from that data and the request. Each area's routes are registered by its *Routes class.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class DoctorServer {
	public static final int DEFAULT_PORT = 8765;
	static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** One request: its path and its parameters (query string, form body or multipart). */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public final Map<String, String> fileNames = new HashMap<>();
		private final List<String[]> pairs = new ArrayList<>();

		Request(String path) {
			this.path = path;
		}

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		/** Every value sent under the key, in order (a key may repeat, e.g. att_path). */
		public List<String> all(String key) {
			List<String> out = new ArrayList<>();
			for (String[] p : pairs) {
				if (p[0].equals(key)) out.add(p[1]);
			}
			return out;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static DoctorServer running;
	private final HttpServer http;
	private final Map<String, Function<Request, Object>> routes = new ConcurrentHashMap<>();
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	public final Store store;
	public final String base;

	private DoctorServer(int port) throws IOException {
		// Headers and body leave at once: without it each keep-alive answer waits out the client's delayed ACK.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		store = new Store();
		http.createContext("/", this::handle);
		AccountRoutes.register(this);
		HomeRoutes.register(this);
		NewsRoutes.register(this);
		CaseRoutes.register(this);
		GuideRoutes.register(this);
		ToolRoutes.register(this);
		TalentRoutes.register(this);
		ConsultRoutes.register(this);
		FollowUpRoutes.register(this);
		ToolboxRoutes.register(this);
		store.started();
		http.setExecutor(Executors.newCachedThreadPool()); // one slow client holds up no other
		http.start();
	}

	/** Starts the server once on the address of the setting "doctor.server" (or the default port). */
	public static synchronized DoctorServer start() throws IOException {
		if (running == null) {
			URI u = URI.create(System.getProperty("doctor.server", "http://127.0.0.1:" + DEFAULT_PORT + "/"));
			running = new DoctorServer(u.getPort());
			System.setProperty("doctor.server", running.base);
		}
		return running;
	}

	public void route(String path, Function<Request, Object> handler) {
		routes.put(path, handler);
	}

	/** The handler registered for a path, or null (a path that several areas' screens call is served once). */
	Function<Request, Object> handler(String path) {
		return routes.get(path);
	}

	/** Stores an upload and gives back the path it is served under, relative to the server's address. */
	public String saveUpload(String name, byte[] data) {
		String key = "uploads/" + uploads.size() + "_" + name.replaceAll("[^\\w.]", "_");
		uploads.put(key, data);
		return key;
	}

	/** The bytes stored under an upload's path. */
	public byte[] upload(String path) {
		return uploads.get(path);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		byte[] body = readAll(ex.getRequestBody());
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		if (uploads.containsKey(path)) {
			out = uploads.get(path);
			type = "application/octet-stream";
		} else {
			Function<Request, Object> h = routes.get(path);
			if (h == null) {
				status = 404;
				out = "{}".getBytes(StandardCharsets.UTF_8);
			} else {
				Request r = new Request(path);
				parseForm(ex.getRequestURI().getRawQuery(), r);
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/form-data")) {
					parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), r);
				}
				Object res;
				synchronized (store) {
					res = h.apply(r);
				}
				out = (res instanceof String ? (String) res : GSON.toJson(res)).getBytes(StandardCharsets.UTF_8);
				if (res instanceof String && ((String) res).startsWith("<")) type = "text/html; charset=utf-8";
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String s, Request r) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) continue;
			String[] kv = {URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8)};
			r.params.put(kv[0], kv[1]);
			r.pairs.add(kv);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Request r) {
		byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String file = attr(head, "filename");
			if (name != null) {
				if (file != null) {
					r.files.put(name, data);
					r.fileNames.put(name, file);
				} else {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	/** Reads a seed file of stubs/server/data (on the class path under server/). */
	static JsonElement seed(String name) {
		InputStream in = DoctorServer.class.getResourceAsStream("/server/" + name);
		if (in == null) return new JsonArray();
		return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		DoctorServer s = start();
		System.out.println("server stand-in on " + s.base);
	}

	/** The new family's reply: {success, msg, data}. */
	static JsonObject envelope(boolean success, String msg, Object data) {
		return obj("success", success, "msg", msg, "data", data);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}
}
