package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * People and post streams: a user's home (relation, card, shop, posts, feeds, visitors, channels) and page, his posts,
 * replied posts and feeds, and the app-wide streams (latest, hot, flagged, friends', nearby), the active users and
 * the day's news of channels. Reads posts, replies, sub_replies (ForumRoutes), feeds, friends, locations (SnsRoutes), cards,
 * shops, channels. Table home_visits {uid (whose home), vuid (the visitor), save_time}: a visitor's latest visit
 * of a home on one day. A post's flag (128 精彩活动, 256 团购主题) is set by the server's editors, not by the app.
 * Posts carry no app_kind: the stand-in holds one community's posts; "day" > 0 keeps those of the last days.
 * com.eltevio.dgc PostsTabFragment reads new_posts_action2 and bbs_flag_posts_url too.
 */
final class PeopleRoutes {
	private PeopleRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;

		server.route("/sns_get_user_info_url", req -> {
			String to = req.get("to_uid");
			String uid = req.uid("uid");
			JSONObject u = store.user(to);
			if (u == null) {
				return fail("用户不存在").put("flag", 0);
			}
			visit(store, to, uid);
			JSONObject o = person(store, u, uid).put("last_time", lastTime(store, to));
			o.put("plist", new JSONArray(HomeRoutes.first(posts(store, to, to.equals(uid), req), 5)));
			o.put("flist", new JSONArray(HomeRoutes.first(feeds(store, to), 5)));
			o.put("visitorlist", new JSONArray(HomeRoutes.first(visitors(store, to, req), 10)));
			JSONArray pd = channels(store, to, req);
			// Every registered user is a member of the communities held (HomeRoutes: the stand-in holds one app's data).
			JSONArray shequns = new JSONArray();
			for (JSONObject c : u.has("phone") ? store.table("shequns") : new ArrayList<JSONObject>()) {
				shequns.put(HomeRoutes.shequn(c, req));
			}
			return o.put("pdlist", pd).put("shequn_list", shequns);
		});

		// A user's page (LbbsUserPageActivity): the same person, his last time as time and his channels as plist.
		server.route("/sns_get_friend_info_url", req -> {
			JSONObject u = store.user(req.get("to_uid"));
			if (u == null) {
				return fail("用户不存在");
			}
			String to = u.getString("uid");
			return person(store, u, req.uid("uid")).put("time", lastTime(store, to)).put("plist", channels(store, to, req));
		});

		server.route("/sns_del_friend_url", req -> {
			String uid = req.uid("uid");
			String to = req.get("to_uid");
			if (SnsRoutes.relation(store, uid, to) == null) {
				return fail("你们还不是好友");
			}
			store.table("friends").removeIf(f -> f.optString("uid").equals(uid) && f.optString("fuid").equals(to)
					|| f.optString("uid").equals(to) && f.optString("fuid").equals(uid));
			return ok().put("msg", "删除成功");
		});

		server.route("/user_posts_url", req -> {
			String uid = req.uid("uid");
			return store.user(uid) == null ? fail("用户不存在") : page(posts(store, uid, uid.equals(req.sessionUid), req), req);
		});

		// The posts a user replied to, by his latest reply first.
		server.route("/reply2posts_url", req -> {
			String uid = req.uid("uid");
			Map<String, Long> last = new LinkedHashMap<>();
			for (String t : new String[] {"replies", "sub_replies"}) {
				for (JSONObject r : store.table(t)) {
					if (r.optString("uid").equals(uid)) {
						last.merge(r.getString("post_id"), r.optLong("reply_time"), Math::max);
					}
				}
			}
			List<JSONObject> rows = new ArrayList<>();
			for (String id : last.keySet()) {
				JSONObject p = store.find("posts", "post_id", id);
				if (p != null) {
					rows.add(ForumRoutes.item(store, p, req).put("reply_time", last.get(id)));
				}
			}
			rows.sort(Comparator.comparingLong(r -> -r.optLong("reply_time")));
			return page(rows, req);
		});

		server.route("/userfeeds_src_url", req -> SnsRoutes.page(req, feeds(store, req.uid("uid")), "没有更多动态了", f -> f));

		server.route("/sns_user_home_visitors_url", req -> SnsRoutes.page(req, visitors(store, req.uid("uid"), req), "暂无访客", v -> v));

		// 最新互动: latest reply first.
		stream(server, "/new_posts_action2", (p, req) -> true, Comparator.comparingLong(p -> -p.optLong("last_time")));
		Comparator<JSONObject> hot = Comparator.comparingLong(p -> -(p.optLong("reply_num") + p.optLong("subr_num")));
		stream(server, "/hot_posts2", (p, req) -> true, hot.thenComparingLong(p -> -p.optLong("create_time")));
		stream(server, "/bbs_flag_posts_url", (p, req) -> (p.optInt("flag") & req.getInt("flag", 0)) != 0, null);
		stream(server, "/bbs_friends_posts_url",
				(p, req) -> !p.optBoolean("nm") && SnsRoutes.relation(store, req.uid("uid"), p.getString("uid")) != null, null);
		// The asker's place is kept, so his own posts sent without a place are measured from it.
		server.route("/nearby_all_posts", req -> {
			HomeRoutes.here(store, req, req.uid("uid"));
			return streamed(store, req, (p, r) -> true, Comparator.comparingInt(p -> p.optInt("distance")));
		});

		// Users by how much they did (their feeds) in the last days.
		server.route("/hot_visitors", req -> {
			long since = since(req);
			Map<String, Integer> count = new LinkedHashMap<>();
			Map<String, Long> last = new LinkedHashMap<>();
			for (JSONObject f : store.table("feeds")) {
				String uid = f.getString("uid");
				if (f.optLong("save_time") >= since && store.user(uid) != null) {
					count.merge(uid, 1, Integer::sum);
					last.put(uid, f.optLong("save_time"));
				}
			}
			List<JSONObject> rows = new ArrayList<>();
			for (String uid : count.keySet()) {
				rows.add(person(store, uid, last.get(uid), req).put("cnt", count.get(uid)));
			}
			rows.sort(Comparator.comparingInt(r -> -r.optInt("cnt")));
			return page(rows, req);
		});

		// Today's posts of each channel in the list (a JSON array of channel ids).
		server.route("/bbs_user_news_url", req -> {
			JSONArray ids = new JSONArray(req.opt("list", "[]"));
			long dayStart = Store.now() - Store.now() % 86400;
			JSONArray list = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject c = ChannelRoutes.find(store, ids.getString(i));
				if (c == null) {
					continue;
				}
				JSONObject row = new JSONObject().put("id", c.get("id")).put("kind", c.get("title")).put("img_id", c.get("img_id"));
				int cnt = 0;
				for (JSONObject p : ForumRoutes.newest(store, c.getString("id"))) {
					if (p.getLong("create_time") >= dayStart && cnt++ == 0) {
						row.put("title", p.getString("subject"));
					}
				}
				list.put(row.put("cnt", cnt));
			}
			return ok().put("list", list);
		});
	}

	interface Filter {
		boolean keep(JSONObject post, Request req) throws Exception;
	}

	/** An app-wide list of posts (newest first unless ordered), as the lists show them. */
	private static void stream(StandInServer server, String path, Filter filter, Comparator<JSONObject> order) {
		server.route(path, req -> streamed(server.store, req, filter, order));
	}

	private static JSONObject streamed(Store store, Request req, Filter filter, Comparator<JSONObject> order) throws Exception {
		long since = since(req);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : store.table("posts")) {
			if (p.getLong("create_time") >= since && filter.keep(p, req)) {
				rows.add(0, ForumRoutes.item(store, p, req));
			}
		}
		if (order != null) {
			rows.sort(order);
		}
		return page(rows, req);
	}

	/** One page of rows; an empty first page is an empty list, past the end not_have. */
	private static JSONObject page(List<JSONObject> rows, Request req) throws Exception {
		return rows.isEmpty() && req.getInt("begin", 0) == 0 ? ok().put("list", new JSONArray()) : ChannelRoutes.page(rows, req);
	}

	private static long since(Request req) {
		int day = req.getInt("day", 0);
		return day > 0 ? Store.now() - day * 86400L : 0;
	}

	/** Who a user is to the asker: the relation (flag), name and avatar, the card for a friend (flag 2), the bound shop. */
	private static JSONObject person(Store store, JSONObject u, String uid) throws Exception {
		String to = u.getString("uid");
		JSONObject f = uid == null ? null : SnsRoutes.relation(store, uid, to);
		int flag = f == null ? 0 : f.getInt("flag");
		JSONObject o = ok().put("flag", flag).put("name", u.getString("name")).put("tx_id", u.optString("img_id", "0"));
		JSONObject card = store.find("cards", "uid", to);
		if (flag == 2) {
			o.put("nick", u.getString("name"));
			for (String k : new String[] {"desc", "home_addr", "email", "phone", "qq", "short_num"}) {
				o.put(k, card == null ? "" : card.optString(k));
			}
		}
		ShopRoutes.putShop(store, o, u);
		return o;
	}

	/** The channels a user created or follows. */
	private static JSONArray channels(Store store, String uid, Request req) throws Exception {
		JSONArray pd = new JSONArray();
		for (JSONObject c : store.table("channels")) {
			if (c.getString("creator").equals(uid) || c.getJSONObject("fans").has(uid)) {
				pd.put(new JSONObject().put("id", c.get("id")).put("title", c.get("title")).put("img_id", c.get("img_id"))
						.put("desc", c.get("desc")).put("distance", ShopRoutes.distance(c, req)));
			}
		}
		return pd;
	}

	/** A user's posts, newest first; his anonymous ones only to himself. */
	private static List<JSONObject> posts(Store store, String uid, boolean own, Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : store.table("posts")) {
			if (p.getString("uid").equals(uid) && (own || !p.optBoolean("nm"))) {
				JSONObject item = ForumRoutes.item(store, p, req);
				rows.add(0, own ? item.put("uid", uid) : item);
			}
		}
		return rows;
	}

	/** A user's feeds, newest first, as the feed lists show them. */
	private static List<JSONObject> feeds(Store store, String uid) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : store.table("feeds")) {
			if (f.getString("uid").equals(uid)) {
				JSONObject r = new JSONObject(f.toString()).put("user_name", SnsRoutes.name(store, uid)).put("tx_id", SnsRoutes.txId(store, uid));
				for (String k : new String[] {"title", "content", "msg", "loc_addr", "kind_id", "cs"}) {
					r.put(k, f.optString(k));
				}
				rows.add(0, r);
			}
		}
		return rows;
	}

	/** A user met in a list: {uid, name, tx_id, save_time, distance from the asker}. */
	private static JSONObject person(Store store, String uid, long time, Request req) throws Exception {
		JSONObject loc = store.find("locations", "uid", uid);
		return new JSONObject().put("uid", uid).put("name", SnsRoutes.name(store, uid)).put("tx_id", SnsRoutes.txId(store, uid))
				.put("save_time", time).put("distance", loc == null ? 0 : ShopRoutes.distance(loc, req));
	}

	/** The visitors of a user's home, latest first. */
	private static List<JSONObject> visitors(Store store, String uid, Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : store.table("home_visits")) {
			if (v.getString("uid").equals(uid) && store.user(v.getString("vuid")) != null) {
				rows.add(person(store, v.getString("vuid"), v.getLong("save_time"), req));
			}
		}
		rows.sort(Comparator.comparingLong(r -> -r.optLong("save_time")));
		return rows;
	}

	/** A user's visit of another's home: the day's row. */
	private static void visit(Store store, String uid, String vuid) throws Exception {
		if (store.user(vuid) == null || vuid.equals(uid)) {
			return;
		}
		long now = Store.now();
		for (JSONObject v : store.table("home_visits")) {
			if (v.getString("uid").equals(uid) && v.getString("vuid").equals(vuid) && v.getLong("save_time") / 86400 == now / 86400) {
				v.put("save_time", now);
				return;
			}
		}
		store.table("home_visits").add(new JSONObject().put("uid", uid).put("vuid", vuid).put("save_time", now));
	}

	/** When a user was last seen: his latest feed or home visit (0: never). */
	private static long lastTime(Store store, String uid) {
		long t = 0;
		for (JSONObject f : store.table("feeds")) {
			t = f.optString("uid").equals(uid) ? Math.max(t, f.optLong("save_time")) : t;
		}
		for (JSONObject v : store.table("home_visits")) {
			t = v.optString("vuid").equals(uid) ? Math.max(t, v.optLong("save_time")) : t;
		}
		return t;
	}
}
