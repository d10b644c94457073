package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.now;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Friends and chat: relations, friend requests, messages, nearby users, system messages, feeds.
 * Tables (times in seconds, ids as strings):
 * friends {uid, fuid, flag (1 网友, 2 朋友), time}: one row each way; a user neither friend nor net
 * friend who exchanged messages with uid is a stranger (陌生人) of uid.
 * friend_reqs {mf_id, from_uid, to_uid, flag (1 网友, 2 朋友), state (0 pending, 1 accepted, 2 rejected), time}.
 * msgs {msg_id, from_uid, to_uid, msg, xid ("0" none), xkind ("audio" or ""), xlen (ms), time, readed,
 * gps_lng, gps_lat, addr}.
 * locations {uid, gps_lng, gps_lat, loc_addr, save_time, update_time}: where a user last said they are
 * (locate writes it: nearby_users_url and the home's nearby paths).
 * sysmsgs {tip_id, uid, msg, time, readed}: system messages to a user; sysmsg(store, uid, msg) adds one.
 * feeds {feed_id, uid, title, content, msg, loc_addr, kind_id, kind, save_time, cs (portal text
 * 【类别】内容#id), at_uid (the user it is addressed to, e.g. whose post was replied to; may be absent)}:
 * what users did, written by the areas where they do it; feed_seen {uid, feed_id}: the newest feed
 * the user has seen in his feeds.
 * Making or accepting a 朋友 request needs a contact card (table cards, see AccountRoutes).
 * relation(store, uid, other) is uid's friends row for other (null: stranger); friends(store, uid, flag) his rows.
 */
final class SnsRoutes {
	private SnsRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;

		server.route("/sns_send_msg_url", req -> {
			String uid = req.uid("uid");
			String to = req.get("to_uid");
			if (store.user(uid) == null || store.user(to) == null) {
				return fail("用户不存在");
			}
			String xid = req.opt("xid", "0");
			if (req.get("msg", "").isEmpty() && xid.equals("0")) {
				return fail("发送内容不能为空");
			}
			JSONObject m = new JSONObject();
			m.put("msg_id", store.nextId("msg"));
			m.put("from_uid", uid);
			m.put("to_uid", to);
			m.put("msg", req.get("msg", ""));
			m.put("xid", xid);
			m.put("xkind", xid.equals("0") ? "" : req.get("xkind", ""));
			m.put("xlen", req.getInt("xlen", 0));
			m.put("time", now());
			m.put("readed", false);
			m.put("gps_lng", req.getDouble("gps_lng", 0));
			m.put("gps_lat", req.getDouble("gps_lat", 0));
			m.put("addr", req.get("addr", ""));
			store.table("msgs").add(m);
			JSONObject o = ok();
			o.put("msg_id", m.getString("msg_id"));
			return o;
		});

		// Newest first; what the other user sent is read now.
		server.route("/sns_get_msgs_url", req -> {
			String uid = req.uid("uid");
			String other = req.get("to_uid");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : store.table("msgs")) {
				if (between(m, uid, other)) {
					rows.add(0, m);
					if (m.getString("to_uid").equals(uid)) {
						m.put("readed", true);
					}
				}
			}
			return page(req, rows, "还没有消息", m -> message(m, m.getString("from_uid")));
		});

		// One row a conversation: its last message, with the other user and the unread count.
		server.route("/sns_msg_user_list_url", req -> {
			String uid = req.uid("uid");
			Map<String, JSONObject> last = new LinkedHashMap<>();
			for (JSONObject m : store.table("msgs")) {
				String other = otherOf(m, uid);
				if (other != null) {
					last.remove(other);
					last.put(other, m);
				}
			}
			List<JSONObject> rows = new ArrayList<>(last.values());
			Collections.reverse(rows);
			return page(req, rows, "还没有消息", m -> {
				String other = otherOf(m, uid);
				JSONObject o = message(m, other);
				o.put("from_uid", m.getString("from_uid"));
				o.put("name", name(store, other));
				o.put("tx_id", txId(store, other));
				o.put("msg_new", unread(store, other, uid));
				return o;
			});
		});

		server.route("/sns_good_friends_url", req -> {
			String uid = req.uid("uid");
			return page(req, friends(store, uid, 2), "还没有朋友", f -> {
				String fuid = f.getString("fuid");
				JSONObject card = store.find("cards", "uid", fuid);
				JSONObject o = friendRow(store, fuid, f.getLong("time"));
				o.put("nick", card != null ? card.optString("name") : name(store, fuid));
				for (String k : new String[] {"desc", "home_addr", "email", "phone", "qq", "short_num"}) {
					o.put(k, card != null ? card.optString(k) : "");
				}
				o.put("gf_new", unread(store, fuid, uid));
				return o;
			});
		});

		server.route("/sns_net_friends_url", req -> {
			String uid = req.uid("uid");
			return page(req, friends(store, uid, 1), "还没有网友", f -> {
				JSONObject o = friendRow(store, f.getString("fuid"), f.getLong("time"));
				o.put("nf_new", unread(store, f.getString("fuid"), uid));
				return o;
			});
		});

		server.route("/sns_unkown_friends_url", req -> {
			String uid = req.uid("uid");
			List<JSONObject> rows = new ArrayList<>();
			for (Map.Entry<String, Long> s : strangers(store, uid)) {
				JSONObject o = friendRow(store, s.getKey(), s.getValue());
				o.put("nf_new", unread(store, s.getKey(), uid));
				rows.add(o);
			}
			return page(req, rows, "还没有陌生人", o -> o);
		});

		// My friends and net friends whose name holds the key, or whose id is the key.
		server.route("/sns_search_friends_url", req -> {
			String uid = req.uid("uid");
			String key = req.get("key", "");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : friends(store, uid, 0)) {
				if (matches(store, f.getString("fuid"), key)) {
					rows.add(f);
				}
			}
			return page(req, rows, "没有找到朋友", f -> friendRow(store, f.getString("fuid"), f.getLong("time")));
		});

		// Registered users other than the asker whose name holds the key, or whose id or phone is it.
		server.route("/sns_search_user_url", req -> {
			String uid = req.uid("uid");
			String key = req.get("key", "");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject u : store.users.values()) {
				String id = u.getString("uid");
				if (u.has("phone") && !id.equals(uid) && (matches(store, id, key) || key.equals(u.getString("phone")))) {
					rows.add(u);
				}
			}
			JSONObject o = page(req, rows, "没有找到用户", u -> friendRow(store, u.getString("uid"), 0));
			if (!o.getBoolean("ret") && req.getInt("begin", 0) == 0) {
				o = ok();
				o.put("list", new JSONArray());
				o.put("not_have", true);
			}
			return o;
		});

		server.route("/sns_make_friend_url", req -> {
			String uid = req.uid("uid");
			String to = req.get("to_uid");
			int flag = req.getInt("flag", 1) == 2 ? 2 : 1;
			if (store.user(uid) == null || store.user(to) == null) {
				return fail("用户不存在");
			}
			if (uid.equals(to)) {
				return fail("不能加自己为好友");
			}
			if (flag == 2 && store.find("cards", "uid", uid) == null) {
				return noCard();
			}
			JSONObject f = relation(store, uid, to);
			if (f != null && f.getInt("flag") >= flag) {
				return fail(f.getInt("flag") == 2 ? "你们已经是朋友了" : "你们已经是网友了");
			}
			JSONObject r = null;
			for (JSONObject q : store.table("friend_reqs")) {
				if (q.getInt("state") == 0 && q.getString("from_uid").equals(uid) && q.getString("to_uid").equals(to)) {
					r = q;
				}
			}
			if (r == null) {
				r = new JSONObject();
				r.put("mf_id", store.nextId("mf"));
				r.put("from_uid", uid);
				r.put("to_uid", to);
				r.put("state", 0);
				store.table("friend_reqs").add(r);
			}
			r.put("flag", flag);
			r.put("time", now());
			return ok();
		});

		server.route("/sns_get_mf_reqs_url", req -> {
			String uid = req.uid("uid");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject q : store.table("friend_reqs")) {
				if (q.getInt("state") == 0 && q.getString("to_uid").equals(uid)) {
					rows.add(0, q);
				}
			}
			return page(req, rows, "没有好友请求", q -> {
				String from = q.getString("from_uid");
				JSONObject o = new JSONObject();
				o.put("mf_id", q.getString("mf_id"));
				o.put("uid", from);
				o.put("user_name", name(store, from));
				o.put("tx_id", txId(store, from));
				o.put("flag", q.getInt("flag"));
				o.put("time", q.getLong("time"));
				return o;
			});
		});

		// check 1 accepts, 2 rejects; the asker is told by a system message.
		server.route("/sns_rsp_mkf_url", req -> {
			String uid = req.uid("uid");
			JSONObject q = store.find("friend_reqs", "mf_id", req.get("mf_id"));
			if (q == null || !q.getString("to_uid").equals(uid) || q.getInt("state") != 0) {
				return fail("该请求已处理或不存在");
			}
			String from = q.getString("from_uid");
			int check = req.getInt("check", 0);
			if (check == 1) {
				if (q.getInt("flag") == 2 && store.find("cards", "uid", uid) == null) {
					return noCard();
				}
				befriend(store, uid, from, q.getInt("flag"));
				befriend(store, from, uid, q.getInt("flag"));
				sysmsg(store, from, name(store, uid) + "接受了您的好友请求，你们已是" + (q.getInt("flag") == 2 ? "朋友" : "网友"));
			} else if (check == 2) {
				sysmsg(store, from, name(store, uid) + "拒绝了您的好友请求");
			} else {
				return fail("未知的操作");
			}
			q.put("state", check);
			return ok();
		});

		// The asker's place is kept; the others are listed nearest first, with the distance in metres.
		server.route("/nearby_users_url", req -> {
			String uid = req.uid("uid");
			if (store.user(uid) == null || !located(req)) {
				return fail("无法获取您的位置");
			}
			locate(store, uid, req);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : store.table("locations")) {
				if (!l.getString("uid").equals(uid)) {
					JSONObject o = friendRow(store, l.getString("uid"), 0);
					o.remove("time");
					o.put("distance", ShopRoutes.distance(l, req));
					o.put("save_time", l.getLong("save_time"));
					o.put("update_time", l.getLong("update_time"));
					rows.add(o);
				}
			}
			rows.sort(Comparator.comparingLong(o -> o.optLong("distance")));
			return page(req, rows, "附近没有其他人", o -> o);
		});

		server.route("/sysmsg_list_url", req -> {
			String uid = req.uid("uid");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : store.table("sysmsgs")) {
				if (s.getString("uid").equals(uid)) {
					rows.add(0, s);
				}
			}
			return page(req, rows, "没有系统消息", s -> {
				JSONObject o = new JSONObject(s.toString());
				o.remove("uid");
				return o;
			});
		});

		server.route("/sysmsg_readed_url", req -> {
			JSONObject s = ownSysmsg(store, req);
			if (s == null) {
				return fail("消息不存在");
			}
			s.put("readed", true);
			return ok();
		});

		server.route("/sysmsg_del_url", req -> {
			JSONObject s = ownSysmsg(store, req);
			if (s == null) {
				return fail("消息不存在");
			}
			store.table("sysmsgs").remove(s);
			return ok();
		});

		// k: 1 all feeds, 2 those of my friends and net friends, 4 those addressed to me. Newest first;
		// not_have says there is nothing from begin on.
		server.route("/user_feeds_url", req -> {
			String uid = req.uid("uid");
			int k = req.getInt("k", 1);
			int seen = seenFeed(store, uid);
			List<JSONObject> rows = new ArrayList<>();
			int newest = seen;
			for (JSONObject f : store.table("feeds")) {
				if (k == 1 || (k == 2 && relation(store, uid, f.getString("uid")) != null)
						|| (k == 4 && uid != null && uid.equals(f.optString("at_uid")))) {
					rows.add(0, f);
					newest = Math.max(newest, f.getInt("feed_id"));
				}
			}
			JSONObject o = page(req, rows, "没有话说动态", f -> {
				JSONObject r = feedRow(store, f);
				r.put("readed", f.getInt("feed_id") <= seen);
				return r;
			});
			if (!o.getBoolean("ret")) {
				o.put("ret", true);
				o.put("list", new JSONArray());
			}
			if (k != 1 && uid != null && newest > seen) {
				JSONObject s = store.find("feed_seen", "uid", uid);
				if (s == null) {
					s = new JSONObject();
					s.put("uid", uid);
					store.table("feed_seen").add(s);
				}
				s.put("feed_id", newest);
			}
			return o;
		});

		server.counter("umsg_new", uid -> unread(store, null, uid));
		server.counter("gf_new", uid -> unreadFrom(store, friends(store, uid, 2), uid));
		server.counter("nf_new", uid -> unreadFrom(store, friends(store, uid, 1), uid));
		server.counter("gf_cnt", uid -> friends(store, uid, 2).size());
		server.counter("nf_cnt", uid -> friends(store, uid, 1).size());
		server.counter("uf_cnt", uid -> strangers(store, uid).size());
		server.counter("freq_cnt", uid -> {
			int n = 0;
			for (JSONObject q : store.table("friend_reqs")) {
				n += q.optInt("state") == 0 && q.optString("to_uid").equals(uid) ? 1 : 0;
			}
			return n;
		});
		server.counter("sysmsg_cnt", uid -> {
			int n = 0;
			for (JSONObject s : store.table("sysmsgs")) {
				n += s.optString("uid").equals(uid) && !s.optBoolean("readed") ? 1 : 0;
			}
			return n;
		});
		// New feeds of my friends and those addressed to me, not my own.
		server.counter("feed_cnt", uid -> {
			int seen = seenFeed(store, uid);
			int n = 0;
			for (JSONObject f : store.table("feeds")) {
				boolean mine = uid.equals(f.optString("at_uid")) || relation(store, uid, f.optString("uid")) != null;
				n += f.optInt("feed_id") > seen && mine && !uid.equals(f.optString("uid")) ? 1 : 0;
			}
			return n;
		});
	}

	interface Row {
		JSONObject of(JSONObject row) throws Exception;
	}

	/** The rows from begin, plen (or len) of them; past the end, not_have. */
	static JSONObject page(Request req, List<JSONObject> rows, String none, Row row) throws Exception {
		int begin = Math.max(0, req.getInt("begin", 0));
		int len = req.getInt("plen", req.getInt("len", 10));
		if (begin >= rows.size()) {
			JSONObject o = fail(none);
			o.put("not_have", true);
			return o;
		}
		JSONArray list = new JSONArray();
		for (int i = begin; i < Math.min(rows.size(), begin + len); i++) {
			list.put(row.of(rows.get(i)));
		}
		JSONObject o = ok();
		o.put("not_have", false);
		o.put("list", list);
		return o;
	}

	/** Whether a request carries a place: a point this near (0, 0) is taken for none. */
	static boolean located(Request req) {
		return located(req.getDouble("gps_lng", 0), req.getDouble("gps_lat", 0));
	}

	/** Whether a row (a post, a channel) holds a place. */
	static boolean located(JSONObject row) {
		return located(row.optDouble("gps_lng", 0), row.optDouble("gps_lat", 0));
	}

	static boolean located(double lng, double lat) {
		return Math.abs(lng) + Math.abs(lat) >= 0.1;
	}

	/** Keeps where the user says he is (table locations): the request's place and loc_addr, else addr. */
	static void locate(Store store, String uid, Request req) throws Exception {
		JSONObject me = store.find("locations", "uid", uid);
		if (me == null) {
			me = new JSONObject();
			me.put("uid", uid);
			me.put("save_time", now());
			store.table("locations").add(me);
		}
		me.put("gps_lng", req.getDouble("gps_lng", 0));
		me.put("gps_lat", req.getDouble("gps_lat", 0));
		me.put("loc_addr", req.get("loc_addr", req.get("addr", "")));
		me.put("update_time", now());
	}

	static String name(Store store, String uid) {
		JSONObject u = store.user(uid);
		return u == null ? "" : u.optString("name");
	}

	static String txId(Store store, String uid) {
		JSONObject u = store.user(uid);
		return u == null ? "0" : u.optString("img_id", "0");
	}

	/** A feed as the feed lists show it (a missing field as ""), with its user's name and avatar. */
	static JSONObject feedRow(Store store, JSONObject f) throws Exception {
		JSONObject r = new JSONObject();
		for (String key : new String[] {"feed_id", "uid", "title", "content", "msg", "loc_addr", "kind_id", "kind",
				"save_time", "cs"}) {
			r.put(key, f.opt(key) == null ? "" : f.get(key));
		}
		r.put("user_name", name(store, f.getString("uid")));
		r.put("tx_id", txId(store, f.getString("uid")));
		return r;
	}

	static JSONObject friendRow(Store store, String uid, long time) throws Exception {
		JSONObject o = new JSONObject();
		o.put("uid", uid);
		o.put("name", name(store, uid));
		o.put("tx_id", txId(store, uid));
		o.put("time", time);
		return o;
	}

	/** An empty key or "*" matches everyone. */
	static boolean matches(Store store, String uid, String key) {
		return key.isEmpty() || key.equals("*") || uid.equals(key) || name(store, uid).contains(key);
	}

	static JSONObject message(JSONObject m, String uid) throws Exception {
		JSONObject o = new JSONObject();
		o.put("msg_id", m.getString("msg_id"));
		o.put("uid", uid);
		o.put("msg", m.getString("msg"));
		o.put("time", m.getLong("time"));
		o.put("xid", m.getString("xid"));
		o.put("xkind", m.getString("xkind"));
		o.put("xlen", m.getLong("xlen"));
		return o;
	}

	static boolean between(JSONObject m, String a, String b) {
		String from = m.optString("from_uid");
		String to = m.optString("to_uid");
		return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
	}

	/** The other user of a message of uid's, or null if uid neither sent nor got it. */
	static String otherOf(JSONObject m, String uid) {
		if (m.optString("from_uid").equals(uid)) {
			return m.optString("to_uid");
		}
		return m.optString("to_uid").equals(uid) ? m.optString("from_uid") : null;
	}

	/** Messages to uid not read yet, from one user or (from null) from anyone. */
	static int unread(Store store, String from, String uid) {
		int n = 0;
		for (JSONObject m : store.table("msgs")) {
			if (m.optString("to_uid").equals(uid) && !m.optBoolean("readed")
					&& (from == null || m.optString("from_uid").equals(from))) {
				n++;
			}
		}
		return n;
	}

	static int unreadFrom(Store store, List<JSONObject> friends, String uid) {
		int n = 0;
		for (JSONObject f : friends) {
			n += unread(store, f.optString("fuid"), uid);
		}
		return n;
	}

	/** uid's relation rows of one flag (0: both), newest first. */
	static List<JSONObject> friends(Store store, String uid, int flag) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : store.table("friends")) {
			if (f.optString("uid").equals(uid) && (flag == 0 || f.optInt("flag") == flag)) {
				rows.add(0, f);
			}
		}
		return rows;
	}

	static JSONObject relation(Store store, String uid, String other) {
		for (JSONObject f : store.table("friends")) {
			if (f.optString("uid").equals(uid) && f.optString("fuid").equals(other)) {
				return f;
			}
		}
		return null;
	}

	/** Users who exchanged messages with uid and are not related to him, last message first, with its time. */
	static List<Map.Entry<String, Long>> strangers(Store store, String uid) {
		Map<String, Long> last = new LinkedHashMap<>();
		for (JSONObject m : store.table("msgs")) {
			String other = otherOf(m, uid);
			if (other != null && relation(store, uid, other) == null) {
				last.remove(other);
				last.put(other, m.optLong("time"));
			}
		}
		List<Map.Entry<String, Long>> rows = new ArrayList<>(last.entrySet());
		Collections.reverse(rows);
		return rows;
	}

	static void befriend(Store store, String uid, String other, int flag) throws Exception {
		JSONObject f = relation(store, uid, other);
		if (f == null) {
			f = new JSONObject();
			f.put("uid", uid);
			f.put("fuid", other);
			f.put("flag", flag);
			store.table("friends").add(f);
		}
		f.put("flag", Math.max(flag, f.optInt("flag")));
		f.put("time", now());
	}

	static JSONObject noCard() throws Exception {
		JSONObject o = fail("请先设置您的名片");
		o.put("have_no_card", true);
		return o;
	}

	static void sysmsg(Store store, String uid, String msg) throws Exception {
		JSONObject s = new JSONObject();
		s.put("tip_id", store.nextId("sysmsg"));
		s.put("uid", uid);
		s.put("msg", msg);
		s.put("time", now());
		s.put("readed", false);
		store.table("sysmsgs").add(s);
	}

	static JSONObject ownSysmsg(Store store, Request req) {
		JSONObject s = store.find("sysmsgs", "tip_id", req.get("tip_id"));
		return s != null && s.optString("uid").equals(req.uid("uid")) ? s : null;
	}

	static int seenFeed(Store store, String uid) {
		JSONObject s = store.find("feed_seen", "uid", uid);
		return s == null ? 0 : s.optInt("feed_id");
	}
}
