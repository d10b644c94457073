package standin;

import java.util.HashMap;
import java.util.Map;

/** One request to the stand-in server: its path, its fields (query, form or multipart) and uploaded files. */
public class Request {
	public final String path;
	public final Map<String, String> params = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	/** The id of the user the request's session belongs to, or null. */
	public String sessionUid;

	Request(String path) {
		this.path = path;
	}

	public String get(String name) {
		return params.get(name);
	}

	public String get(String name, String fallback) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? fallback : v;
	}

	/** A field the app may send as the text "null" when it has none: missing, empty or "null" is the fallback. */
	public String opt(String name, String fallback) {
		String v = get(name, fallback);
		return v.equals("null") ? fallback : v;
	}

	public int getInt(String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	public double getDouble(String name, double fallback) {
		try {
			return Double.parseDouble(params.get(name).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The user a request acts for: the first of the given fields present, else its session's user. */
	public String uid(String... fields) {
		for (String f : fields) {
			String v = params.get(f);
			if (v != null && !v.isEmpty() && !v.equals("0") && !v.equals("null")) {
				return v;
			}
		}
		return sessionUid;
	}

	/** The one uploaded file, whatever its field is called. */
	public byte[] file() {
		return files.isEmpty() ? null : files.values().iterator().next();
	}
}
