package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

/** Devices, sessions, accounts and the unread counts of a user. */
final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;

		// A new device gets a visitor account and the secret it renews its sessions with.
		server.route("/phone_user_udid_url", req -> {
			JSONObject u = store.newUser(null);
			u.put("device", true);
			JSONObject o = ok();
			o.put("udid", u.getString("uid"));
			o.put("safe_md5", u.getString("safe_md5"));
			return o;
		});

		server.route("/get_sessionid_url", req -> {
			JSONObject u = store.user(req.get("udid"));
			if (u == null || !knows(store, u, req.get("safe_md5"))) {
				return fail("设备未登记");
			}
			JSONObject o = ok();
			o.put("session_id", store.newSession(u.getString("uid")));
			return o;
		});

		server.route("/regist_auto_url", req -> {
			String phone = req.get("phone", "");
			if (phone.isEmpty() || req.get("pwd", "").isEmpty()) {
				return fail("手机号和密码不能为空");
			}
			if (store.userByPhone(phone) != null) {
				return fail("该手机号已注册");
			}
			JSONObject u = store.newUser(req.get("user_name", phone));
			u.put("phone", phone);
			u.put("pwd", req.get("pwd"));
			return signedIn(store, u, req);
		});

		// The password comes as typed or hashed (MD5, hex), as the app's callers send it.
		server.route("/phone_user_login_url", req -> {
			JSONObject u = store.userByPhone(req.get("phone"));
			String pwd = req.get("pwd", "");
			if (u == null || !(pwd.equals(u.optString("pwd")) || pwd.equalsIgnoreCase(md5(u.optString("pwd"))))) {
				return fail("手机号或密码错误");
			}
			return signedIn(store, u, req);
		});

		server.route("/get_user_info_url", req -> {
			JSONObject u = store.user(req.uid("phone_uid", "uid"));
			if (u == null) {
				return fail("用户不存在");
			}
			JSONObject o = ok();
			for (String k : new String[] {"name", "phone", "img_id", "shop_id", "shop_img_id", "shop_name", "shop_notice",
					"shop_addr", "shop_phone"}) {
				o.put(k, u.optString(k, k.equals("shop_id") ? "0" : ""));
			}
			o.put("uid", u.getString("uid"));
			addCounts(server, o, u.getString("uid"));
			return o;
		});

		server.route("/user_status_all_url", req -> status(server, req));
		server.route("/sns_user_status_url", req -> status(server, req));
	}

	/** Links the asking device to the account and opens a session for the account. */
	private static JSONObject signedIn(Store store, JSONObject u, Request req) throws Exception {
		JSONObject device = store.user(req.sessionUid);
		if (device != null) {
			u.put("devices", u.optString("devices", "") + device.getString("safe_md5") + ",");
		}
		JSONObject o = ok();
		o.put("phone_uid", u.getString("uid"));
		o.put("session_id", store.newSession(u.getString("uid")));
		o.put("name", u.getString("name"));
		o.put("img_id", u.getString("img_id"));
		return o;
	}

	/** A session is given for the account's own secret or that of a device it signed in on. */
	private static boolean knows(Store store, JSONObject u, String md5) {
		return md5 != null && !md5.isEmpty()
				&& (md5.equals(u.optString("safe_md5")) || u.optString("devices", "").contains(md5 + ","));
	}

	private static JSONObject status(StandInServer server, Request req) throws Exception {
		String uid = req.uid("uid", "phone_uid");
		if (server.store.user(uid) == null) {
			return fail("用户不存在");
		}
		JSONObject o = ok();
		addCounts(server, o, uid);
		return o;
	}

	private static void addCounts(StandInServer server, JSONObject o, String uid) throws Exception {
		for (String name : server.counterNames()) {
			o.put(name, server.count(name, uid));
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
