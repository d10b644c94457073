package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screens: recommended posts and follows, what is near the asker, communities (社群) and the weather.
 * Seeded from resources/standin/home.json: the administrator (uid 10002, whom the create-community prompt writes
 * to), the communities and the weather of a few cities, since no app path makes them.
 * Tables: shequns {id, kind (the app kind that keys it), name, desc, logo (image id), addr, app_url (path of its
 * package here), gps_lng, gps_lat}; weather {city, weather, temp1, temp2, gps_lng, gps_lat}.
 * The stand-in holds one app's data, so a community's posts, channels and members are those of the server.
 * Asking what is near records the asker's place in table locations (see SnsRoutes); other users, feeds (at their
 * author's place), posts (the same when sent without a place), channels, life channels (by their nearest shop) and
 * communities are listed nearest first.
 */
final class HomeRoutes {
	private static final Comparator<JSONObject> NEWEST = Comparator.comparingInt(p -> -p.optInt("post_id"));

	private HomeRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		seed(store);

		// Recommended posts: the newest posts with a picture.
		server.route("/huashuo_main_tj_post_url", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : posts(store, NEWEST)) {
				if (p.getJSONArray("img_ids").length() > 0 && list.length() < 6) {
					list.put(ForumRoutes.item(store, p, req));
				}
			}
			// com.eltevio.dgc's HomeHotFragment reads the same posts under "result".
			return ok().put("list", list).put("result", list);
		});

		// 推荐关注: the hottest posts, and channels by fans, recommended, newest and nearest.
		server.route("/huashuo_main_url", req -> {
			JSONArray hs = new JSONArray();
			for (JSONObject p : posts(store, Comparator.comparingLong((JSONObject p) -> -p.optLong("reply_num") - p.optLong("subr_num"))
					.thenComparing(NEWEST))) {
				if (hs.length() < req.getInt("hs_num", 0)) {
					hs.put(ForumRoutes.item(store, p, req));
				}
			}
			List<JSONObject> tj = new ArrayList<>(store.table("channels"));
			tj.removeIf(c -> !c.optBoolean("tj"));
			List<JSONObject> near = new ArrayList<>(store.table("channels"));
			near.removeIf(c -> !SnsRoutes.located(c));
			return ok().put("hs_list", hs)
					.put("hotp_list", channels(channels(store, Comparator.comparingInt(c -> -c.optJSONObject("fans").length())), req, "hotp_num"))
					.put("tjp_list", channels(tj, req, "tjp_num"))
					.put("last_list", channels(channels(store, Comparator.comparingLong((JSONObject c) -> -c.optLong("create_time"))
							.thenComparingInt(c -> -c.optInt("id"))), req, "last_num"))
					.put("nearby_list", channels(nearest(near, req), req, "nearby_num"));
		});

		server.route("/huashuo_nearby_infos2_url", req -> {
			String uid = req.uid("uid");
			if (!here(store, req, uid)) {
				return fail("无法获取您的位置");
			}
			List<JSONObject> ps = new ArrayList<>();
			for (JSONObject p : store.table("posts")) {
				JSONObject at = ForumRoutes.place(store, p);
				if (at != null) {
					ps.add(new JSONObject(p.toString()).put("gps_lng", at.get("gps_lng")).put("gps_lat", at.get("gps_lat")));
				}
			}
			JSONArray plist = new JSONArray();
			for (JSONObject p : first(nearest(ps, req), 5)) {
				plist.put(ForumRoutes.item(store, p, req));
			}
			JSONArray flist = new JSONArray(), users = new JSONArray(), pds = new JSONArray(), lifes = new JSONArray();
			for (JSONObject f : first(feeds(store, req), 5)) {
				flist.put(SnsRoutes.feedRow(store, f));
			}
			for (JSONObject l : first(nearest(others(store, uid), req), 10)) {
				users.put(new JSONObject().put("uid", l.get("uid")).put("name", SnsRoutes.name(store, l.getString("uid")))
						.put("tx_id", SnsRoutes.txId(store, l.getString("uid"))).put("distance", ShopRoutes.distance(l, req)));
			}
			List<JSONObject> cs = new ArrayList<>(store.table("channels"));
			cs.removeIf(c -> !SnsRoutes.located(c));
			for (JSONObject c : first(nearest(cs, req), 8)) {
				pds.put(new JSONObject().put("id", c.get("id")).put("kind", c.get("title")).put("img_id", c.get("img_id")).put("desc", c.get("desc")));
			}
			List<JSONObject> life = new ArrayList<>(ChannelRoutes.lifeChannels(store));
			life.sort(Comparator.comparingInt(l -> shopDistance(store, l, req)));
			for (JSONObject l : first(life, 8)) {
				lifes.put(new JSONObject().put("id", l.get("id")).put("title", l.get("title")).put("img_id", l.get("img_id"))
						.put("keyword", l.get("keyword")));
			}
			JSONArray shequns = new JSONArray();
			for (JSONObject s : first(nearest(new ArrayList<>(store.table("shequns")), req), 8)) {
				shequns.put(shequn(s, req));
			}
			return ok().put("plist", plist).put("flist", flist).put("user_list", users).put("pdlist", pds)
					.put("lifepd_list", lifes).put("shequn_list", shequns);
		});

		server.route("/huashuo_nearby_feeds_url", req -> {
			String uid = req.uid("uid");
			if (!here(store, req, uid)) {
				return fail("无法获取您的位置");
			}
			return SnsRoutes.page(req, feeds(store, req), "附近没有动态", f -> SnsRoutes.feedRow(store, f));
		});

		server.route("/shequn_nearby_url", req -> SnsRoutes.page(req, nearest(new ArrayList<>(store.table("shequns")), req),
				"附近没有社群", s -> shequn(s, req)));

		// A community's home: its info, hot and lately active posts, members and channels.
		server.route("/shequn_index_url", req -> {
			JSONObject s = store.find("shequns", "kind", req.get("app_kind"));
			if (s == null) {
				return fail("社群不存在");
			}
			JSONArray hot = new JSONArray(), act = new JSONArray(), mems = new JSONArray(), pds = new JSONArray();
			for (JSONObject p : first(posts(store, Comparator.comparingLong(p -> -p.optLong("reply_num"))), 5)) {
				hot.put(ForumRoutes.item(store, p, req));
			}
			for (JSONObject p : first(posts(store, Comparator.comparingLong((JSONObject p) -> -p.optLong("last_time")).thenComparing(NEWEST)), 5)) {
				act.put(ForumRoutes.item(store, p, req));
			}
			List<JSONObject> users = new ArrayList<>(store.users.values());
			users.removeIf(u -> !u.has("phone"));
			for (int i = users.size() - 1; i >= 0 && mems.length() < 10; i--) {
				JSONObject u = users.get(i);
				mems.put(new JSONObject().put("uid", u.get("uid")).put("name", u.get("name")).put("tx_id", u.optString("img_id", "0")));
			}
			for (JSONObject c : first(channels(store, Comparator.comparingInt((JSONObject c) -> -c.optJSONObject("fans").length())
					.thenComparingLong(c -> -c.optLong("create_time")).thenComparingInt(c -> -c.optInt("id"))), 8)) {
				pds.put(new JSONObject().put("id", c.get("id")).put("kind", c.get("title")).put("img_id", c.get("img_id")).put("desc", c.get("desc")));
			}
			return ok().put("name", s.get("name")).put("desc", s.get("desc")).put("logo", s.get("logo")).put("addr", s.get("addr"))
					.put("app_url", "http://127.0.0.1:" + server.port() + s.getString("app_url")).put("user_num", users.size())
					.put("hotp_list", hot).put("actp_list", act).put("mem_list", mems).put("pd_list", pds);
		});

		// The weather of the city the address names, else of the nearest city held.
		server.route("/dgc_weather2_url", req -> {
			JSONObject w = null;
			for (JSONObject c : store.table("weather")) {
				if (w == null && req.get("addr", "").contains(c.getString("city"))) {
					w = c;
				}
			}
			List<JSONObject> cities = nearest(new ArrayList<>(store.table("weather")), req);
			w = w == null && SnsRoutes.located(req) && !cities.isEmpty() ? cities.get(0) : w;
			if (w == null) {
				return fail("无法查询天气");
			}
			return ok().put("weatherinfo", new JSONObject().put("city", w.get("city")).put("weather", w.get("weather"))
					.put("temp1", w.get("temp1")).put("temp2", w.get("temp2")));
		});
	}

	/** Records where a known asker is, as nearby_users_url does; false when the request carries no place. */
	static boolean here(Store store, Request req, String uid) throws Exception {
		if (!SnsRoutes.located(req)) {
			return false;
		}
		if (store.user(uid) != null) {
			SnsRoutes.locate(store, uid, req);
		}
		return true;
	}

	private static List<JSONObject> nearest(List<JSONObject> rows, Request req) {
		rows.sort(Comparator.comparingInt(r -> ShopRoutes.distance(r, req)));
		return rows;
	}

	/** The first n rows, or all there are. */
	static List<JSONObject> first(List<JSONObject> rows, int n) {
		return rows.subList(0, Math.min(n, rows.size()));
	}

	private static List<JSONObject> posts(Store store, Comparator<JSONObject> order) {
		List<JSONObject> rows = new ArrayList<>(store.table("posts"));
		rows.sort(order);
		return rows;
	}

	private static List<JSONObject> channels(Store store, Comparator<JSONObject> order) {
		List<JSONObject> rows = new ArrayList<>(store.table("channels"));
		rows.sort(order);
		return rows;
	}

	/** Channels as 推荐关注 shows them, as many as the request's count field asks. */
	private static JSONArray channels(List<JSONObject> rows, Request req, String count) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : first(rows, req.getInt(count, 0))) {
			out.put(new JSONObject().put("kind_id", c.get("id")).put("kind", c.get("title")).put("img_id", c.get("img_id"))
					.put("desc", c.get("desc")).put("audio_id", c.get("audio_id")).put("audio_len", c.get("audio_len"))
					.put("join_num", c.getJSONObject("fans").length()));
		}
		return out;
	}

	/** Places of users other than uid. */
	private static List<JSONObject> others(Store store, String uid) {
		List<JSONObject> rows = new ArrayList<>(store.table("locations"));
		rows.removeIf(l -> l.optString("uid").equals(uid) || store.user(l.optString("uid")) == null);
		return rows;
	}

	/** Feeds whose author's place is known: the nearest author's first, each author's newest first. */
	private static List<JSONObject> feeds(Store store, Request req) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject l : nearest(others(store, null), req)) {
			int at = rows.size();
			for (JSONObject f : store.table("feeds")) {
				if (f.optString("uid").equals(l.optString("uid"))) {
					rows.add(at, f);
				}
			}
		}
		return rows;
	}

	static JSONObject shequn(JSONObject s, Request req) throws Exception {
		return new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("logo", s.get("logo")).put("kind", s.get("kind"))
				.put("distance", ShopRoutes.distance(s, req));
	}

	/** How far the nearest shop of a life channel's kind is. */
	private static int shopDistance(Store store, JSONObject life, Request req) {
		int d = Integer.MAX_VALUE;
		for (JSONObject s : store.table("shops")) {
			if ((" " + s.optString("keywords") + " ").contains(" " + life.optString("keyword") + " ")) {
				d = Math.min(d, ShopRoutes.distance(s, req));
			}
		}
		return d;
	}

	private static void seed(Store store) {
		JSONObject home = (JSONObject) StandInServer.json("home.json");
		try {
			JSONObject admin = home.getJSONObject("admin");
			store.users.put(admin.getString("uid"), admin);
			for (String table : new String[] {"shequns", "weather"}) {
				store.load(table, home.getJSONArray(table));
			}
		} catch (Exception e) {
			throw new IllegalStateException("home.json", e);
		}
	}
}
