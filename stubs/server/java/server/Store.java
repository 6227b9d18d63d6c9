/*
 * The server stand-in's data: tables of JSON objects held in memory, each seeded from
 * stubs/server/data/<table>.json the first time it is used; SMS codes generated and kept here.
 * The server answers each request holding this store's lock; its reads and writes take it too, so a
 * test reading a table meanwhile sees no row added halfway.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
	private final Map<String, JsonArray> tables = new HashMap<>();
	private final Map<String, JsonArray> atStart = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public synchronized JsonArray table(String name) {
		return tables.computeIfAbsent(name, n -> DoctorServer.seed(n + ".json").getAsJsonArray());
	}

	public synchronized List<JsonObject> find(String table, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : table(table)) {
			if (p.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
		}
		return out;
	}

	public JsonObject first(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = find(table, p);
		return l.isEmpty() ? null : l.get(0);
	}

	public JsonObject byId(String table, String id) {
		return first(table, o -> o.has("id") && o.get("id").getAsString().equals(id));
	}

	/** Adds a row with the next free id and returns it. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		int max = 0;
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) max = Math.max(max, o.get("id").getAsInt());
		}
		row.addProperty("id", max + 1);
		table(table).add(row);
		return row;
	}

	public synchronized boolean remove(String table, Predicate<JsonObject> p) {
		JsonArray t = table(table);
		for (int i = t.size() - 1; i >= 0; i--) {
			if (p.test(t.get(i).getAsJsonObject())) {
				t.remove(i);
				return true;
			}
		}
		return false;
	}

	/** The tables as the routes left them at start. */
	void started() {
		tables.forEach((name, rows) -> atStart.put(name, rows.deepCopy()));
	}

	/** Back to the data as at start. */
	public void reset() {
		tables.clear();
		atStart.forEach((name, rows) -> tables.put(name, rows.deepCopy()));
		smsCodes.clear();
	}

	/** A new SMS code for a phone number; printed to the log, never sent. */
	public String newSmsCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		System.out.println("[server stand-in] SMS code for " + mobile + ": " + code);
		return code;
	}

	public String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}
}
