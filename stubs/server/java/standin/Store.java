package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** What the stand-in server holds, in memory: users and devices, sessions, uploaded files and the areas' tables. */
public class Store {
	/** Users by id; a device gets a visitor user of its own, a registered phone account is a user too. */
	public final Map<String, JSONObject> users = new LinkedHashMap<>();
	public final Map<String, String> sessions = new HashMap<>();
	public final Map<String, byte[]> images = new HashMap<>();
	public final Map<String, byte[]> audios = new HashMap<>();
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, Integer> sequences = new HashMap<>();

	/** Ids count up per kind: from 100001 for users, from 1001 for channels (above the seeded ones), from 1 for the rest. */
	public synchronized String nextId(String kind) {
		int start = kind.equals("user") ? 100001 : kind.equals("channel") ? 1001 : 1;
		int id = sequences.getOrDefault(kind, start - 1) + 1;
		sequences.put(kind, id);
		return String.valueOf(id);
	}

	/** The rows of one table, oldest first. */
	public synchronized List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** Adds the rows of a seed file to a table. */
	public synchronized void load(String table, JSONArray rows) {
		try {
			for (int i = 0; i < rows.length(); i++) {
				table(table).add(rows.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(table, e);
		}
	}

	/** The first row of a table whose field equals the value, or null. */
	public synchronized JSONObject find(String table, String field, String value) {
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.optString(field, null))) {
				return row;
			}
		}
		return null;
	}

	/** The time rows are stamped with, in seconds. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public synchronized JSONObject user(String uid) {
		return uid == null ? null : users.get(uid);
	}

	public synchronized JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (phone != null && phone.equals(u.optString("phone", null))) {
				return u;
			}
		}
		return null;
	}

	public synchronized JSONObject newUser(String name) throws JSONException {
		String uid = nextId("user");
		JSONObject u = new JSONObject();
		u.put("uid", uid);
		u.put("name", name == null ? "访客" + uid : name);
		u.put("img_id", "0");
		u.put("safe_md5", UUID.randomUUID().toString().replace("-", ""));
		users.put(uid, u);
		return u;
	}

	public synchronized String newSession(String uid) {
		String sid = "s" + nextId("session") + Long.toHexString(System.nanoTime());
		sessions.put(sid, uid);
		return sid;
	}

	/** Forgets every session, as a server restart would. */
	public synchronized void dropSessions() {
		sessions.clear();
	}
}
