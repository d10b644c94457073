package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.now;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shops, the chat with a shop, orders and receiving addresses. Shops are made outside the app, so the
 * table starts from resources/standin/shops.json.
 * Tables: shops {shop_id, name, notice, address, phone, img_id, keywords (space separated), gps_lng, gps_lat};
 * shop_msgs {msg_id, shop_id, phone_uid, from (shop|user), msg, save_time};
 * orders {order_id, shop_id, phone_uid, user, phone, address, money, save_time, reply_time (0: not answered),
 * refuse}; user_addrs {addr_id, phone_uid, name, phone, address, gps_lng, gps_lat}. Times are in seconds.
 * A shop's own side (writing to a user, answering an order) is not in the app: shopSays and answerOrder.
 */
public final class ShopRoutes {
	private ShopRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		store.load("shops", (JSONArray) StandInServer.json("shops.json"));

		server.route("/shop_info_url", req -> {
			JSONObject s = store.find("shops", "shop_id", req.get("shop_id"));
			if (s == null) {
				return fail("商家不存在");
			}
			JSONObject o = ok();
			for (String k : new String[] {"shop_id", "name", "notice", "address", "phone", "img_id"}) {
				o.put(k, s.getString(k));
			}
			return o;
		});

		// Shops whose name or keywords hold one of the words, nearest first.
		server.route("/shop_nearby_url", req -> {
			String[] words = req.get("keywords", "").trim().split("[\\s,，]+");
			double lng = req.getDouble("gps_lng", 0);
			double lat = req.getDouble("gps_lat", 0);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject s : store.table("shops")) {
				for (String w : words) {
					if (!w.isEmpty() && (s.getString("keywords") + " " + s.getString("name")).contains(w)) {
						JSONObject o = new JSONObject();
						o.put("shop_id", s.getString("shop_id"));
						o.put("name", s.getString("name"));
						o.put("address", s.getString("address"));
						o.put("phone", s.getString("phone"));
						o.put("distance", distance(lng, lat, s.getDouble("gps_lng"), s.getDouble("gps_lat")));
						found.add(o);
						break;
					}
				}
			}
			found.sort((a, b) -> a.optInt("distance") - b.optInt("distance"));
			return list(found);
		});

		// The shops the user has talked with, each with its last message, latest first.
		server.route("/user_shop_msg_url", req -> {
			String uid = req.uid("phone_uid");
			Map<String, JSONObject> last = new LinkedHashMap<>();
			for (JSONObject m : store.table("shop_msgs")) {
				if (m.getString("phone_uid").equals(uid)) {
					last.remove(m.getString("shop_id"));
					last.put(m.getString("shop_id"), m);
				}
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : last.values()) {
				JSONObject s = store.find("shops", "shop_id", m.getString("shop_id"));
				JSONObject o = new JSONObject();
				o.put("shop_id", s.getString("shop_id"));
				o.put("img_id", s.getString("img_id"));
				o.put("shop_name", s.getString("name"));
				o.put("msg", m.getString("msg"));
				o.put("save_time", m.getLong("save_time"));
				rows.add(0, o);
			}
			return list(rows);
		});

		// Messages to and from the user after min_msgid, oldest first.
		server.route("/get_user_msg_url", req -> {
			String uid = req.uid("phone_uid");
			int min = req.getInt("min_msgid", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : store.table("shop_msgs")) {
				if (m.getString("phone_uid").equals(uid) && m.getInt("msg_id") > min) {
					rows.add(m);
				}
			}
			return list(rows);
		});

		// A page of the user's orders, newest first: those below min_id (-1: from the newest).
		server.route("/phone_user_order_url", req -> {
			String uid = req.uid("phone_uid");
			int min = req.getInt("min_id", -1);
			int plen = req.getInt("plen", 20);
			List<JSONObject> rows = new ArrayList<>();
			List<JSONObject> orders = store.table("orders");
			for (int i = orders.size() - 1; i >= 0 && rows.size() < plen; i--) {
				JSONObject r = orders.get(i);
				if (r.getString("phone_uid").equals(uid) && (min < 0 || r.getInt("order_id") < min)) {
					JSONObject o = new JSONObject(r.toString());
					o.put("order_id", r.getInt("order_id"));
					o.put("shop_name", shopName(store, r));
					o.put("reply_back", r.getInt("reply_time") > 0);
					o.put("refuse_back", r.getBoolean("refuse"));
					rows.add(o);
				}
			}
			return list(rows);
		});

		// The user's orders a shop answered after last_time.
		server.route("/get_last_order_url", req -> {
			String uid = req.uid("phone_uid");
			int since = req.getInt("last_time", 0);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject r : store.table("orders")) {
				if (r.getString("phone_uid").equals(uid) && r.getInt("reply_time") > since) {
					JSONObject o = new JSONObject(r.toString());
					o.put("shop_name", shopName(store, r));
					rows.add(o);
				}
			}
			return list(rows);
		});

		server.route("/get_user_addrs_url", req -> {
			String uid = req.uid("phone_uid");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : store.table("user_addrs")) {
				if (a.getString("phone_uid").equals(uid)) {
					rows.add(a);
				}
			}
			return list(rows);
		});

		server.route("/save_user_addr_url", req -> {
			String uid = req.uid("phone_uid");
			if (store.user(uid) == null) {
				return fail("用户不存在");
			}
			JSONObject a = new JSONObject();
			a.put("addr_id", store.nextId("addr"));
			a.put("phone_uid", uid);
			for (String k : new String[] {"name", "phone", "address", "gps_lng", "gps_lat"}) {
				a.put(k, req.get(k, ""));
			}
			store.table("user_addrs").add(a);
			JSONObject o = ok();
			o.put("addr_id", a.getString("addr_id"));
			return o;
		});

		server.route("/del_user_addr_url", req -> {
			JSONObject a = store.find("user_addrs", "addr_id", req.get("addr_id"));
			if (a == null || !a.getString("phone_uid").equals(req.uid("phone_uid"))) {
				return fail("地址不存在");
			}
			store.table("user_addrs").remove(a);
			return ok();
		});
	}

	/** A chat message between a user and a shop, kept for the shop-message list and the message poll. */
	static JSONObject saveMessage(Store store, String shopId, String uid, String from, String msg) throws Exception {
		if (store.find("shops", "shop_id", shopId) == null || store.user(uid) == null) {
			return null;
		}
		JSONObject m = new JSONObject();
		m.put("msg_id", store.nextId("shop_msg"));
		m.put("shop_id", shopId);
		m.put("phone_uid", uid);
		m.put("from", from);
		m.put("msg", msg);
		m.put("save_time", now());
		store.table("shop_msgs").add(m);
		return m;
	}

	/** The shop writes to a user: kept, and pushed to the user's chat connections. */
	public static void shopSays(StandInServer server, String shopId, String uid, String msg) throws Exception {
		synchronized (server.store) {
			saveMessage(server.store, shopId, uid, "shop", msg);
		}
		JSONObject push = new JSONObject();
		push.put("kind", "shop_im");
		push.put("shop_id", shopId);
		push.put("msg", msg);
		ChatPorts.push(server, uid, push);
	}

	/** An order the user placed with a shop outside the app (by phone or on the shop's page). */
	public static String placeOrder(StandInServer server, String uid, String shopId, String user, String phone,
			String address, String money) throws Exception {
		JSONObject r = new JSONObject();
		r.put("shop_id", shopId);
		r.put("phone_uid", uid);
		r.put("user", user);
		r.put("phone", phone);
		r.put("address", address);
		r.put("money", money);
		r.put("save_time", now());
		r.put("reply_time", 0);
		r.put("refuse", false);
		synchronized (server.store) {
			r.put("order_id", server.store.nextId("order"));
			server.store.table("orders").add(r);
		}
		return r.getString("order_id");
	}

	/** The shop accepts or refuses an order; the user hears of it on the chat port and through the poll. */
	public static void answerOrder(StandInServer server, String orderId, boolean refuse) throws Exception {
		JSONObject push;
		String uid;
		synchronized (server.store) {
			JSONObject r = server.store.find("orders", "order_id", orderId);
			r.put("reply_time", now());
			r.put("refuse", refuse);
			push = new JSONObject(r.toString());
			push.put("kind", "shop_order_notice");
			push.put("shop_name", shopName(server.store, r));
			uid = r.getString("phone_uid");
		}
		ChatPorts.push(server, uid, push);
	}

	/** A profile's bound shop (the user's shop_id): shop_id ("0": none), and the shop's image, name, notice, address, phone. */
	static void putShop(Store store, JSONObject o, JSONObject user) throws Exception {
		JSONObject shop = store.find("shops", "shop_id", user.optString("shop_id", null));
		o.put("shop_id", shop == null ? "0" : shop.getString("shop_id"));
		if (shop != null) {
			o.put("shop_img_id", shop.getString("img_id"));
			o.put("shop_name", shop.getString("name"));
			o.put("shop_notice", shop.getString("notice"));
			o.put("shop_addr", shop.getString("address"));
			o.put("shop_phone", shop.getString("phone"));
		}
	}

	private static String shopName(Store store, JSONObject row) throws Exception {
		return store.find("shops", "shop_id", row.getString("shop_id")).getString("name");
	}

	private static JSONObject list(List<JSONObject> rows) throws Exception {
		JSONObject o = ok();
		o.put("list", new JSONArray(rows));
		return o;
	}

	/** Metres between two points, on a sphere. */
	static int distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
	}

	/** Metres from the request's place to a row's (gps_lng, gps_lat; 0 when missing). */
	static int distance(JSONObject row, Request req) {
		return distance(req.getDouble("gps_lng", 0), req.getDouble("gps_lat", 0), row.optDouble("gps_lng", 0),
				row.optDouble("gps_lat", 0));
	}
}
