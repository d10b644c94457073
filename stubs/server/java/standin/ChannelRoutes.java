package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.now;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Channels (频道) and a channel's pages: talk channels, life channels, each user's synced channel list, visits
 * and feeds. Tables (times in seconds):
 * channels {id, kind "huashuo_pd", title, desc, img_id, creator (uid; "0" for the built-in ones), managers [uid],
 * fans {uid: {jia_time, seen_post, seen_feed}} (from the users' synced lists; seen_* = the last post/feed id the fan
 * had when last opening the channel), k_status (flags 1 name, 2 icon, 4 voice), audio_id, audio_len, gps_lng,
 * gps_lat, addr, create_time, tj (recommended), net_pd [linked channel ids]}; the home-grid channels 801-804 come
 * from resources/standin/channels.json.
 * life_channels {id, title, keyword, img_id, fans}: one a shop kind, the first keyword of the shops (table shops).
 * pd_lists {uid, ver, list (the entries the app uploads: {id, kind, title, img_id, ...})}.
 * pd_visits {kind_id, uid, save_time}: a user's latest visit of a channel on one day.
 * A channel's feed is the rows of table feeds (see SnsRoutes) with its kind_id: a post, a follow, its creation.
 * Counter pd_new: posts of others in the user's talk channels since the user last opened each (or followed it).
 */
final class ChannelRoutes {
	private ChannelRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		seed(store);

		server.route("/pindao_init_tj_url", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : store.table("channels")) {
				if (c.optBoolean("tj")) {
					list.put(new JSONObject().put("id", c.get("id")).put("img_id", c.get("img_id")).put("kind", c.get("title")));
				}
			}
			return ok().put("list", list);
		});

		// The user's list when the server holds a newer version than ver.
		server.route("/pindao_get_user_list_url", req -> {
			JSONObject l = store.find("pd_lists", "uid", req.uid("uid"));
			if (l == null) {
				return fail("没有保存的频道列表").put("not_have", true);
			}
			JSONObject o = ok().put("ver", l.getInt("ver"));
			return l.getInt("ver") > req.getInt("ver", 0) ? o.put("list", l.getJSONArray("list")) : o;
		});

		server.route("/pindao_save_user_pindaolist_url", req -> {
			String uid = req.uid("uid");
			if (store.user(uid) == null) {
				return fail("用户不存在");
			}
			JSONArray list = new JSONObject(req.get("list")).getJSONArray("list");
			JSONObject l = store.find("pd_lists", "uid", uid);
			if (l == null) {
				store.table("pd_lists").add(l = new JSONObject().put("uid", uid).put("ver", 0));
			}
			l.put("ver", l.getInt("ver") + 1).put("list", list);
			follow(store, uid, list);
			return ok().put("ver", l.getInt("ver"));
		});

		server.route("/pindao_news_url", req -> {
			String uid = req.uid("uid");
			JSONArray list = new JSONArray();
			for (JSONObject c : followed(store, uid)) {
				JSONObject f = c.getJSONObject("fans").getJSONObject(uid);
				list.put(new JSONObject().put("id", c.get("id")).put("title", c.get("title")).put("img_id", c.get("img_id"))
						.put("lng", c.opt("gps_lng")).put("lat", c.opt("gps_lat"))
						.put("news_num", newer(store, "posts", "post_id", c, uid, f.getInt("seen_post")))
						.put("dynamic_num", newer(store, "feeds", "feed_id", c, uid, f.getInt("seen_feed"))));
			}
			return ok().put("list", list);
		});
		server.counter("pd_new", uid -> {
			int n = 0;
			for (JSONObject c : followed(store, uid)) {
				n += newer(store, "posts", "post_id", c, uid, c.optJSONObject("fans").optJSONObject(uid).optInt("seen_post"));
			}
			return n;
		});

		// Channel lists: hot (most fans), nearby, new, search (by name, description or id), recommended (those
		// the user has not joined first).
		Route hot = req -> page(sorted(store, req, Comparator.comparingInt(r -> -r.optInt("user_num"))), req);
		server.route("/bbs_hot_kinds_url", hot);
		server.route("/bbs_hot_kinds2_url", hot);
		Route nearby = req -> {
			List<JSONObject> rows = sorted(store, req, Comparator.comparingInt(r -> r.optInt("distance")));
			rows.removeIf(r -> r.optDouble("lng") == 0 && r.optDouble("lat") == 0);
			return page(rows, req);
		};
		server.route("/bbs_kinds_nearby_url", nearby);
		server.route("/bbs_kinds_nearby2_url", nearby);
		Route newest = req -> page(sorted(store, req, Comparator.comparingLong(r -> -r.optLong("create_time"))), req);
		server.route("/bbs_kinds_new_url", newest);
		server.route("/bbs_kinds_new2_url", newest);
		Route query = req -> {
			String key = req.get("key", "");
			List<JSONObject> rows = sorted(store, req, null);
			rows.removeIf(r -> !r.optString("id").equals(key) && !(r.optString("kind") + r.optString("desc")).contains(key));
			return page(rows, req);
		};
		server.route("/bbs_kinds_query_url", query);
		server.route("/bbs_kinds_query2_url", query);
		server.route("/zbt_app_tjpd_url", req -> {
			String uid = req.uid("uid");
			List<JSONObject> rows = sorted(store, req, Comparator.comparingInt(r -> joined(store, r, uid) ? 1 : 0));
			rows.removeIf(r -> !find(store, r.optString("id")).optBoolean("tj"));
			return page(rows, req);
		});
		server.route("/zbt_app_tjpd_cnt_url", req -> {
			String uid = req.uid("uid");
			int n = 0;
			for (JSONObject c : store.table("channels")) {
				n += c.optBoolean("tj") && !c.getJSONObject("fans").has(uid) ? 1 : 0;
			}
			return ok().put("cnt", n);
		});
		server.route("/dgc_pindao_list_url", req -> {
			JSONArray tabs = new JSONArray();
			String[] names = {"推荐频道", "热门频道", "最新频道"};
			List<Comparator<JSONObject>> orders = java.util.Arrays.asList(null,
					Comparator.comparingInt(r -> -r.optInt("user_num")), Comparator.comparingLong(r -> -r.optLong("create_time")));
			for (int i = 0; i < names.length; i++) {
				List<JSONObject> rows = sorted(store, req, orders.get(i));
				if (i == 0) {
					rows.removeIf(r -> !find(store, r.optString("id")).optBoolean("tj"));
				}
				tabs.put(new JSONObject().put("tab_id", names[i]).put("pd_list", new JSONArray(rows.subList(0, Math.min(10, rows.size())))));
			}
			return ok().put("list", tabs);
		});

		server.route("/shop_pindaos_url", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject l : lifeChannels(store)) {
				list.put(new JSONObject(l, new String[] {"id", "title", "keyword", "img_id"}).put("user_num", l.getJSONObject("fans").length()));
			}
			return ok().put("list", list);
		});

		server.route("/pindao_huashuo_create_url", req -> {
			String uid = req.uid("uid");
			String name = req.get("name", "").trim();
			if (store.user(uid) == null) {
				return fail("用户不存在");
			}
			if (name.length() < 2 || store.find("channels", "title", name) != null) {
				return fail(name.length() < 2 ? "频道名称须为2个字以上" : "频道名称已存在");
			}
			JSONObject c = new JSONObject().put("id", store.nextId("channel")).put("kind", "huashuo_pd").put("title", name)
					.put("desc", req.get("desc", "")).put("img_id", req.get("img_id", "0")).put("creator", uid)
					.put("k_status", req.getInt("k_status", 0)).put("audio_id", req.opt("audio_id", "0"))
					.put("audio_len", req.getInt("audio_len", 0)).put("create_time", now()).put("tj", false);
			edit(c, req, true);
			store.table("channels").add(init(c));
			feed(store, c.getString("id"), uid, "创建了频道：" + name, c.getString("desc"), "【频道】" + name + "#" + c.get("id"));
			return ok().put("id", c.getString("id"));
		});

		// A channel's home: its info, latest posts and feeds, its visitors and linked channels.
		server.route("/bbs_index2_url", req -> {
			JSONObject c = find(store, req.get("id"));
			if (c == null) {
				return fail("频道不存在");
			}
			String uid = req.uid("uid");
			visit(store, c, uid);
			JSONObject o = info(store, c, uid);
			List<JSONObject> posts = ForumRoutes.newest(store, c.getString("id"));
			JSONArray plist = new JSONArray();
			for (JSONObject p : posts.subList(0, Math.min(5, posts.size()))) {
				plist.put(ForumRoutes.item(store, p, req));
			}
			List<JSONObject> feeds = feeds(store, c);
			List<JSONObject> visitors = new ArrayList<>();
			Map<String, Boolean> seen = new LinkedHashMap<>();
			for (JSONObject v : visits(store, c)) {
				if (seen.put(v.getString("uid"), true) == null && visitors.size() < 10) {
					visitors.add(v);
				}
			}
			return o.put("plist", plist).put("flist", new JSONArray(feeds.subList(0, Math.min(5, feeds.size()))))
					.put("visitorlist", new JSONArray(visitors)).put("pdlist", netPds(store, c, req));
		});
		server.route("/bbs_index_netpd_url", req -> ok().put("pdlist", netPds(store, find(store, req.get("id")), req)));
		server.route("/bbs_net_pd_url", req -> ok().put("list", netPds(store, find(store, req.get("kind_id")), req)));
		server.route("/bbs_net_pd_add_url", req -> {
			JSONObject c = managed(store, req.get("kind_id"), req.sessionUid);
			if (c == null) {
				return fail("只有频道的管理员能关联子版块");
			}
			JSONArray add = new JSONArray(req.get("list", "[]"));
			for (int i = 0; i < add.length(); i++) {
				String id = add.getJSONObject(i).getString("id");
				if (find(store, id) != null && !id.equals(c.get("id")) && !contains(c.getJSONArray("net_pd"), id)) {
					c.getJSONArray("net_pd").put(id);
				}
			}
			return ok();
		});
		server.route("/bbs_net_pd_del_url", req -> {
			JSONObject c = managed(store, req.get("kind_id"), req.sessionUid);
			if (c == null) {
				return fail("只有频道的管理员能删除子版块");
			}
			remove(c.getJSONArray("net_pd"), req.get("net_id"));
			return ok();
		});

		server.route("/bbs_info_url", req -> {
			JSONObject c = find(store, req.get("id"));
			return c == null ? fail("频道不存在") : ok().put("kind", c.get("title")).put("desc", c.get("desc"))
					.put("img_id", c.get("img_id")).put("audio_id", c.get("audio_id")).put("audio_len", c.get("audio_len"))
					.put("k_status", c.get("k_status"));
		});
		server.route("/bbs_info_edit_url", req -> {
			JSONObject c = managed(store, req.get("id"), req.uid("uid"));
			String name = req.get("name", "").trim();
			if (c == null || name.length() < 2) {
				return fail(c == null ? "只有频道的管理员能编辑频道" : "频道名称须为2个字以上");
			}
			c.put("title", name).put("desc", req.get("desc", "")).put("img_id", req.get("img_id", "0"))
					.put("k_status", req.getInt("k_status", 0)).put("audio_id", req.opt("audio_id", "0"))
					.put("audio_len", req.getInt("audio_len", 0));
			edit(c, req, Boolean.parseBoolean(req.get("gps_edit")));
			return ok();
		});
		server.route("/tj_bbs_kind_url", req -> {
			JSONObject c = managed(store, req.get("id"), req.uid("uid"));
			if (c == null) {
				return fail("只有频道的管理员能推荐频道");
			}
			c.put("tj", true);
			return ok().put("msg", "推荐成功");
		});

		// Fans and managers: the first page carries the managers (mlist, pm 1 主 / 2 管) and the asker's pm.
		server.route("/bbs_index_mems2_url", req -> {
			JSONObject c = find(store, req.get("id"));
			if (c == null) {
				return fail("频道不存在");
			}
			JSONObject o = page(fans(store, c), req);
			if (req.getInt("begin", 0) > 0) {
				return o;
			}
			JSONArray mlist = new JSONArray();
			if (store.user(c.getString("creator")) != null) {
				mlist.put(member(store, c, c.getString("creator")));
			}
			for (int i = 0; i < c.getJSONArray("managers").length(); i++) {
				mlist.put(member(store, c, c.getJSONArray("managers").getString(i)));
			}
			o = ok().put("ulist", o.optJSONArray("list") == null ? new JSONArray() : o.getJSONArray("list")).put("mlist", mlist);
			int pm = pm(c, req.sessionUid);
			return pm < 0 ? o : o.put("pm", pm);
		});
		server.route("/pindao_mem_list_url", req -> {
			JSONObject c = find(store, req.get("id"));
			return c == null ? fail("频道不存在") : page(fans(store, c), req);
		});
		server.route("/pindao_manager_set_url", req -> {
			JSONObject c = find(store, req.get("kind_id"));
			if (c == null || pm(c, req.uid("phone_uid")) != 0) {
				return fail("只有频道的创建者能设置管理员");
			}
			if (store.user(req.get("uid")) == null || pm(c, req.get("uid")) >= 0) {
				return fail(store.user(req.get("uid")) == null ? "用户不存在" : "已经是管理员");
			}
			c.getJSONArray("managers").put(req.get("uid"));
			return ok().put("msg", "设置成功");
		});
		server.route("/pindao_manager_del_url", req -> {
			JSONObject c = find(store, req.get("kind_id"));
			if (c == null || pm(c, req.uid("phone_uid")) != 0) {
				return fail("只有频道的创建者能删除管理员");
			}
			remove(c.getJSONArray("managers"), req.get("uid"));
			return ok().put("msg", "删除成功");
		});

		server.route("/bbs_feeds_url", req -> {
			JSONObject c = find(store, req.get("kind_id"));
			return c == null ? fail("频道不存在") : page(feeds(store, c), req);
		});
		server.route("/bbs_index_visitor_url", req -> {
			JSONObject c = find(store, req.get("id"));
			return c == null ? fail("频道不存在") : page(visits(store, c), req);
		});
	}

	/** The talk channel of an id, or null. */
	static JSONObject find(Store store, String id) {
		return store.find("channels", "id", id);
	}

	/** The fields of a channel its pages read, with the asker's rights (creator, pm 0 creator / 1 manager). */
	static JSONObject info(Store store, JSONObject c, String uid) throws Exception {
		String id = c.getString("id");
		int posts = 0, replies = 0, today = 0;
		long dayStart = now() - now() % 86400;
		for (JSONObject p : store.table("posts")) {
			if (p.getString("kind_id").equals(id)) {
				posts++;
				replies += p.optInt("reply_num");
				today += p.getLong("create_time") >= dayStart ? 1 : 0;
			}
		}
		JSONObject o = ok().put("id", id).put("kind", c.get("title")).put("desc", c.get("desc")).put("img_id", c.get("img_id"))
				.put("audio_id", c.get("audio_id")).put("audio_len", c.get("audio_len")).put("k_status", c.get("k_status"))
				.put("addr", c.optString("addr")).put("post_num", posts).put("reply_num", replies).put("today_num", today)
				.put("net_pd_num", c.getJSONArray("net_pd").length()).put("user_num", c.getJSONObject("fans").length())
				.put("creator", c.getString("creator").equals(uid));
		int pm = pm(c, uid);
		return pm < 0 ? o : o.put("pm", pm);
	}

	/** A user's visit of a channel: the day's visitor row, and for a fan, all its posts and feeds now seen. */
	static void visit(Store store, JSONObject c, String uid) throws Exception {
		if (store.user(uid) == null) {
			return;
		}
		JSONObject v = null;
		for (JSONObject r : store.table("pd_visits")) {
			if (r.getString("kind_id").equals(c.getString("id")) && r.getString("uid").equals(uid)
					&& r.getLong("save_time") / 86400 == now() / 86400) {
				v = r;
			}
		}
		if (v == null) {
			store.table("pd_visits").add(v = new JSONObject().put("kind_id", c.getString("id")).put("uid", uid));
		}
		v.put("save_time", now());
		JSONObject f = c.getJSONObject("fans").optJSONObject(uid);
		if (f != null) {
			f.put("seen_post", lastId(store, "posts", "post_id")).put("seen_feed", lastId(store, "feeds", "feed_id"));
		}
	}

	/** Adds a line to a channel's feed: the row added. */
	static JSONObject feed(Store store, String kindId, String uid, String title, String content, String cs) throws Exception {
		JSONObject f = new JSONObject().put("feed_id", store.nextId("feed")).put("kind_id", kindId)
				.put("kind", find(store, kindId).getString("title"))
				.put("uid", uid).put("title", title).put("content", content).put("msg", content).put("cs", cs)
				.put("loc_addr", "").put("save_time", now());
		store.table("feeds").add(f);
		return f;
	}

	/** The user's side of a saved list: fans join the channels (and leave those) it holds. */
	private static void follow(Store store, String uid, JSONArray list) throws Exception {
		Map<String, Boolean> held = new LinkedHashMap<>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			held.put(e.optString("kind") + ":" + e.optString("id"), true);
		}
		List<JSONObject> all = new ArrayList<>(store.table("channels"));
		all.addAll(lifeChannels(store));
		for (JSONObject c : all) {
			JSONObject fans = c.getJSONObject("fans");
			boolean talk = c.has("creator");
			if (held.containsKey((talk ? "huashuo_pd:" : "life_pd:") + c.getString("id")) == fans.has(uid)) {
				continue;
			}
			if (fans.has(uid)) {
				fans.remove(uid);
			} else {
				fans.put(uid, new JSONObject().put("jia_time", now()).put("seen_post", lastId(store, "posts", "post_id"))
						.put("seen_feed", lastId(store, "feeds", "feed_id")));
				if (talk) {
					feed(store, c.getString("id"), uid, "关注了频道：" + c.getString("title"), c.getString("desc"),
							"【频道】" + c.getString("title") + "#" + c.getString("id"));
				}
			}
		}
	}

	static List<JSONObject> followed(Store store, String uid) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : store.table("channels")) {
			if (uid != null && c.optJSONObject("fans").has(uid)) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** How many rows of a channel, by others than the user, came after the id the user had seen. */
	static int newer(Store store, String table, String idField, JSONObject c, String uid, int seen) {
		int n = 0;
		for (JSONObject r : store.table(table)) {
			n += r.optString("kind_id").equals(c.optString("id")) && !r.optString("uid").equals(uid)
					&& Integer.parseInt(r.optString(idField)) > seen ? 1 : 0;
		}
		return n;
	}

	private static int lastId(Store store, String table, String idField) {
		List<JSONObject> rows = store.table(table);
		return rows.isEmpty() ? 0 : Integer.parseInt(rows.get(rows.size() - 1).optString(idField));
	}

	/** Talk channels as list rows {id, kind (name), img_id, user_num, distance, addr, desc, lng, lat, create_time}. */
	private static List<JSONObject> sorted(Store store, Request req, Comparator<JSONObject> order) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : store.table("channels")) {
			rows.add(row(c, req).put("create_time", c.optLong("create_time")));
		}
		if (order != null) {
			rows.sort(order);
		}
		return rows;
	}

	private static boolean joined(Store store, JSONObject row, String uid) {
		return uid != null && find(store, row.optString("id")).optJSONObject("fans").has(uid);
	}

	private static JSONObject row(JSONObject c, Request req) throws Exception {
		double lng = c.optDouble("gps_lng", 0), lat = c.optDouble("gps_lat", 0);
		return new JSONObject().put("id", c.get("id")).put("kind", c.get("title")).put("img_id", c.get("img_id"))
				.put("desc", c.get("desc")).put("addr", c.optString("addr")).put("user_num", c.getJSONObject("fans").length())
				.put("lng", lng).put("lat", lat).put("distance", ShopRoutes.distance(c, req));
	}

	/** One page of rows (begin, plen) under "list"; past the end, not_have. */
	static JSONObject page(List<JSONObject> rows, Request req) throws Exception {
		int begin = req.getInt("begin", 0);
		int end = Math.min(rows.size(), begin + req.getInt("plen", req.getInt("len", 20)));
		if (begin >= end) {
			return fail(begin == 0 ? "暂无内容" : "没有更多了").put("not_have", true);
		}
		return ok().put("list", new JSONArray(rows.subList(begin, end)));
	}

	private static JSONArray netPds(Store store, JSONObject c, Request req) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; c != null && i < c.getJSONArray("net_pd").length(); i++) {
			JSONObject n = find(store, c.getJSONArray("net_pd").getString(i));
			if (n != null) {
				out.put(row(n, req));
			}
		}
		return out;
	}

	private static List<JSONObject> fans(Store store, JSONObject c) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		JSONObject fans = c.getJSONObject("fans");
		for (String uid : fans.keySet()) {
			if (store.user(uid) != null) {
				rows.add(member(store, c, uid).put("jia_time", fans.getJSONObject(uid).getLong("jia_time")));
			}
		}
		rows.sort(Comparator.comparingLong(r -> -r.optLong("jia_time")));
		return rows;
	}

	/** A user as the member lists show one: {uid, name, tx_id, pm (1 creator, 2 manager), creator, create_time}. */
	private static JSONObject member(Store store, JSONObject c, String uid) throws Exception {
		JSONObject u = store.user(uid);
		JSONObject o = new JSONObject().put("uid", uid).put("name", u.getString("name")).put("tx_id", u.optString("img_id", "0"));
		int pm = pm(c, uid);
		if (pm == 0) {
			o.put("creator", true).put("create_time", c.getLong("create_time"));
		}
		return pm < 0 ? o : o.put("pm", pm + 1);
	}

	/** The asker's rights in a channel: 0 creator, 1 manager, -1 none. */
	static int pm(JSONObject c, String uid) {
		if (uid == null) {
			return -1;
		}
		return c.optString("creator").equals(uid) ? 0 : contains(c.optJSONArray("managers"), uid) ? 1 : -1;
	}

	private static JSONObject managed(Store store, String id, String uid) {
		JSONObject c = find(store, id);
		return c != null && pm(c, uid) >= 0 ? c : null;
	}

	/** Feeds of a channel, newest first, with the user's name and avatar. */
	private static List<JSONObject> feeds(Store store, JSONObject c) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : store.table("feeds")) {
			JSONObject u = store.user(f.getString("uid"));
			if (f.optString("kind_id").equals(c.getString("id")) && u != null) {
				rows.add(0, new JSONObject(f.toString()).put("user_name", u.getString("name")).put("tx_id", u.optString("img_id", "0")));
			}
		}
		return rows;
	}

	/** Visits of a channel, latest first: {uid, name, tx_id, save_time}. */
	private static List<JSONObject> visits(Store store, JSONObject c) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : store.table("pd_visits")) {
			JSONObject u = store.user(v.getString("uid"));
			if (v.getString("kind_id").equals(c.getString("id"))) {
				rows.add(new JSONObject().put("uid", v.get("uid")).put("name", u.getString("name"))
						.put("tx_id", u.optString("img_id", "0")).put("save_time", v.getLong("save_time")));
			}
		}
		rows.sort(Comparator.comparingLong(r -> -r.optLong("save_time")));
		return rows;
	}

	/** Location of a channel from a create or edit request. */
	private static void edit(JSONObject c, Request req, boolean gps) throws Exception {
		if (gps) {
			c.put("gps_lng", req.getDouble("gps_lng", 0)).put("gps_lat", req.getDouble("gps_lat", 0))
					.put("addr", req.opt("loc_addr", req.opt("addr", "")));
		}
	}

	private static JSONObject init(JSONObject c) throws Exception {
		return c.put("kind", "huashuo_pd").put("managers", new JSONArray()).put("fans", new JSONObject())
				.put("net_pd", new JSONArray()).put("create_time", c.optLong("create_time"));
	}

	/** Life channels, made once from the shops' kinds (the first of each shop's keywords). */
	static List<JSONObject> lifeChannels(Store store) throws Exception {
		List<JSONObject> rows = store.table("life_channels");
		if (rows.isEmpty()) {
			for (JSONObject s : store.table("shops")) {
				String kind = s.getString("keywords").trim().split("\\s+")[0];
				if (store.find("life_channels", "keyword", kind) == null) {
					rows.add(new JSONObject().put("id", store.nextId("life_channel")).put("title", kind).put("keyword", kind)
							.put("img_id", s.optString("img_id", "0")).put("fans", new JSONObject()));
				}
			}
		}
		return rows;
	}

	private static boolean contains(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray a, String v) {
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.optString(i).equals(v)) {
				a.remove(i);
			}
		}
	}

	private static void seed(Store store) {
		JSONArray rows = (JSONArray) StandInServer.json("channels.json");
		try {
			for (int i = 0; i < rows.length(); i++) {
				store.table("channels").add(init(rows.getJSONObject(i)));
			}
		} catch (Exception e) {
			throw new IllegalStateException("channels.json", e);
		}
	}
}
