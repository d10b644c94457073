package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Devices, sessions, accounts and the unread counts of a user; profiles, avatars, contact cards, shop binding,
 * the app's update and the account's web pages.
 * Users (store.users) {uid, name, img_id, safe_md5, device (true: a device's visitor), phone, pwd, devices (the
 * safe_md5 of the devices it signed in on), shop_id (the bound shop, table shops)}.
 * Table cards {uid, name, phone, short_num, qq, email, home_addr, desc}: a user's contact card, one row a user,
 * written by save_card_info_url (circles read it too).
 * Accounts that exist before anyone acts (the support account 客服, 80006, that the feedback chat writes to) are
 * resources/standin/users.json.
 * The newest app version is resources/standin/app_update.json {app_ver, apk, msg}; the package is the file named
 * by apk beside it, served at /down_apk/ + apk.
 */
final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		JSONArray seeded = (JSONArray) StandInServer.json("users.json");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject u = seeded.optJSONObject(i);
			store.users.put(u.optString("uid"), u);
		}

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
			// A device's visitor has no profile: the account screens then show the signed-out state.
			JSONObject u = store.user(req.uid("phone_uid", "uid"));
			if (u == null || u.optBoolean("device")) {
				return fail(u == null ? "用户不存在" : "您还没有登录帐号");
			}
			JSONObject o = ok();
			for (String k : new String[] {"name", "phone", "img_id"}) {
				o.put(k, u.optString(k, ""));
			}
			ShopRoutes.putShop(store, o, u);
			o.put("uid", u.getString("uid"));
			addCounts(server, o, u.getString("uid"));
			return o;
		});

		server.route("/user_status_all_url", req -> status(server, req));
		server.route("/sns_user_status_url", req -> status(server, req));

		// The contact card (table cards, see the top).
		server.route("/query_card_info_url", req -> {
			JSONObject card = store.find("cards", "uid", req.uid("uid"));
			if (card == null) {
				JSONObject o = fail("您还没有设置名片");
				o.put("not_have", true);
				return o;
			}
			JSONObject o = ok();
			for (String k : CARD) {
				o.put(k, card.getString(k));
			}
			return o;
		});
		server.route("/save_card_info_url", req -> {
			String uid = req.uid("uid");
			if (store.user(uid) == null) {
				return fail("用户不存在");
			}
			JSONObject card = store.find("cards", "uid", uid);
			if (card == null) {
				card = new JSONObject().put("uid", uid);
				store.table("cards").add(card);
			}
			for (String k : CARD) {
				card.put(k, req.opt(k, ""));
			}
			return ok();
		});

		server.route("/user_save_info_url", req -> {
			JSONObject u = store.user(req.uid("phone_uid", "uid"));
			String name = req.get("name", "");
			if (u == null || name.isEmpty()) {
				return fail(u == null ? "用户不存在" : "名称不能为空");
			}
			u.put("name", name);
			return ok();
		});

		// The avatar file (uploaded like any image, see FileRoutes), then the account pointing at it.
		server.route("/user_save_tx_imgid_url", req -> {
			JSONObject u = store.user(req.uid("uid"));
			if (u == null || !store.images.containsKey(req.get("img_id"))) {
				return fail(u == null ? "用户不存在" : "图片不存在");
			}
			u.put("img_id", req.get("img_id"));
			return ok();
		});

		// A shop is bound to one account at a time.
		server.route("/user_bind_shop_url", req -> {
			JSONObject u = store.user(req.uid("phone_uid"));
			JSONObject shop = store.find("shops", "shop_id", req.get("shop_id"));
			if (u == null || shop == null) {
				return fail(u == null ? "用户不存在" : "商铺不存在");
			}
			for (JSONObject other : store.users.values()) {
				if (other != u && shop.getString("shop_id").equals(other.optString("shop_id"))) {
					return fail("该商铺已被其他帐号绑定");
				}
			}
			u.put("shop_id", shop.getString("shop_id"));
			return ok();
		});
		server.route("/user_unbind_shop_url", req -> {
			JSONObject u = store.user(req.uid("phone_uid"));
			if (u == null || !req.get("shop_id", "-").equals(u.optString("shop_id"))) {
				return fail("没有绑定该商铺");
			}
			u.remove("shop_id");
			return ok();
		});

		JSONObject update = (JSONObject) StandInServer.json("app_update.json");
		byte[] apk = StandInServer.resource(update.optString("apk"));
		server.counter("app_ver", uid -> update.optInt("app_ver"));
		server.route("/app_update_url", req -> {
			JSONObject o = ok();
			o.put("app_ver", update.getInt("app_ver"));
			o.put("apk", update.getString("apk"));
			o.put("url", "http://127.0.0.1:" + server.port() + "/down_apk/" + update.getString("apk"));
			o.put("msg", update.getString("msg"));
			return o;
		});
		server.route("/down_apk/" + update.optString("apk"), req -> apk);

		// The account's web pages, as the WebView loads them.
		page(server, "/myintro_myinfo_url", "我的商铺",
				"在个人中心绑定您的商铺后，商铺的名称、公告和地址会显示在您的个人中心和个人主页上，朋友们可以直接找到您的店铺。");
		page(server, "/myintro_order_url", "我的订单", "您在商铺下的订单会在这里列出，商家答复后会通知您。");
		page(server, "/myintro_noticeme_url", "商家通知", "您关注的商家发给您的消息和优惠通知会在这里显示。");
		page(server, "/huashuo_user_protocol", "用户协议",
				"使用本应用即表示您同意：发布的内容须真实合法，不得侵犯他人权益；请妥善保管帐号和密码；"
						+ "我们只为提供服务使用您的手机号和位置信息，不会向第三方透露。");
		page(server, "/more_info_url", "口袋同城", "口袋同城：身边的论坛、频道、圈子和商家，一个应用就够了。");
		page(server, "/down_app_url", "关于应用", "口袋同城：身边的论坛、频道、圈子和商家。<a href=\"/down_apk/"
				+ update.optString("apk") + "\">下载最新版本 " + update.optInt("app_ver") + "</a>");
	}

	private static void page(StandInServer server, String path, String title, String text) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
		server.route(path, req -> html);
	}

	static final String[] CARD = {"name", "phone", "short_num", "qq", "email", "home_addr", "desc"};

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
