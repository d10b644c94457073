package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.now;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Circles (云通讯录): circles, their members and join requests, group messages, notices.
 * Tables: circles {cid, name, desc, kind, create_uid, img_id, gps_lng, gps_lat, create_time};
 * circle_members {cid, uid, flag (0 creator, 1 manager, 2 member), checked (false: a join request),
 * seq, seen_msg, seen_nfy, seen_mem (the last message/notice/member id the member has seen)};
 * circle_msgs {msg_id, cid, uid, msg, xid, xlen, xkind, send_time};
 * circle_notices {nid, cid, uid, notice, xid, xlen, xkind, create_time}. Times are in seconds.
 * The member fields (name, phone, qq...) come from the user's contact card (table cards).
 */
final class CircleRoutes {
	private CircleRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;

		server.route("/new_circle_url", req -> {
			String uid = req.uid("uid");
			if (store.user(uid) == null) {
				return fail("用户不存在");
			}
			JSONObject c = new JSONObject();
			c.put("cid", store.nextId("circle"));
			c.put("create_uid", uid);
			c.put("img_id", "0");
			c.put("create_time", now());
			putCircleFields(c, req);
			store.table("circles").add(c);
			JSONObject m = join(store, c.getString("cid"), uid, 0);
			m.put("checked", true);
			JSONObject o = ok();
			o.put("cid", c.getString("cid"));
			return o;
		});

		server.route("/mod_circle_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			if (c == null || !isManager(store, c, req.uid("uid"))) {
				return fail("您没有该通讯录的管理权限");
			}
			putCircleFields(c, req);
			return ok();
		});

		// The app sends no session with the upload: the circle's id names what the logo is for.
		server.route("/save_circle_img_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			if (c == null) {
				return fail("通讯录不存在");
			}
			String id = FileRoutes.saveImage(store, req.file());
			if (id == null) {
				return fail("不是图片");
			}
			c.put("img_id", id);
			JSONObject o = ok();
			o.put("img_id", id);
			return o;
		});

		server.route("/circle_info_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			if (c == null) {
				return fail("通讯录不存在");
			}
			JSONObject o = ok();
			for (String k : new String[] {"name", "desc", "kind", "gps_lng", "gps_lat", "img_id"}) {
				o.put(k, c.get(k));
			}
			o.put("uid", c.getString("create_uid"));
			JSONObject m = member(store, c.getString("cid"), req.uid("uid"));
			o.put("flag", m == null || !m.getBoolean("checked") ? 2 : m.getInt("flag"));
			return o;
		});

		server.route("/user_circles2_url", req -> {
			String uid = req.uid("uid");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : reversed(store.table("circle_members"))) {
				if (m.getString("uid").equals(uid) && m.getBoolean("checked")) {
					JSONObject row = circleRow(store, store.find("circles", "cid", m.getString("cid")));
					row.put("flag", m.getInt("flag"));
					int[] n = counts(store, m);
					row.put("msg_cnt", n[0]);
					row.put("nfy_cnt", n[1]);
					row.put("mem_cnt", n[2]);
					row.put("check_cnt", n[3]);
					row.put("circle_cnt", n[0] + n[1] + n[2] + n[3]);
					rows.add(row);
				}
			}
			return page(rows, req, "您还没有加入任何通讯录");
		});

		// Circles the user is not a member of; the search narrows them to a key in the name or description.
		Route notJoined = req -> {
			String uid = req.uid("uid");
			String key = req.get("key", "");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : reversed(store.table("circles"))) {
				JSONObject m = member(store, c.getString("cid"), uid);
				if ((m == null || !m.getBoolean("checked"))
						&& (c.getString("name").contains(key) || c.getString("desc").contains(key))) {
					rows.add(circleRow(store, c));
				}
			}
			return page(rows, req, "没有找到通讯录");
		};
		server.route("/notjoin_circles_url", notJoined);
		server.route("/search_circles_url", notJoined);

		server.route("/join_circle_url", req -> {
			String uid = req.uid("uid");
			String cid = req.get("cid");
			if (store.find("circles", "cid", cid) == null) {
				return fail("通讯录不存在");
			}
			if (store.find("cards", "uid", uid) == null) {
				JSONObject o = fail("请先设置您的名片");
				o.put("not_have_card", true);
				return o;
			}
			JSONObject m = member(store, cid, uid);
			if (m != null) {
				return fail(m.getBoolean("checked") ? "您已经是该通讯录的成员" : "您已发送过加入请求，请等待审核");
			}
			join(store, cid, uid, 2);
			return ok();
		});

		server.route("/quit_circle_url", req -> {
			JSONObject m = member(store, req.get("cid"), req.uid("uid"));
			if (m == null || !m.getBoolean("checked")) {
				return fail("您不是该通讯录的成员");
			}
			store.table("circle_members").remove(m);
			return ok();
		});

		server.route("/circle_users_url", req -> {
			String cid = req.get("cid");
			JSONObject me = member(store, cid, req.uid("uid"));
			if (me == null || !me.getBoolean("checked")) {
				return fail("您不是该通讯录的成员");
			}
			JSONArray list = new JSONArray();
			int last = 0;
			for (int flag = 0; flag <= 2; flag++) {
				for (JSONObject m : members(store, cid, true)) {
					if (m.getInt("flag") == flag) {
						list.put(memberRow(store, m));
						last = Math.max(last, m.getInt("seq"));
					}
				}
			}
			me.put("seen_mem", last);
			JSONObject o = ok();
			o.put("list", list);
			return o;
		});

		server.route("/unchecked_user_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			if (c == null || !isManager(store, c, req.uid("uid"))) {
				return fail("您没有该通讯录的管理权限");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : members(store, c.getString("cid"), false)) {
				rows.add(memberRow(store, m));
			}
			return page(rows, req, "无待审核的加入请求");
		});

		// check 1: take the request in, or set the member's role, to flag; check 2: reject the request
		// or remove the member. mid is the manager acting; only the creator sets or cancels managers.
		server.route("/check_user_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			String mid = req.uid("mid");
			if (c == null || !isManager(store, c, mid)) {
				return fail("您没有该通讯录的管理权限");
			}
			JSONObject m = member(store, c.getString("cid"), req.get("uid"));
			if (m == null) {
				return fail("该用户不在通讯录中");
			}
			int flag = req.getInt("flag", 2);
			boolean creator = c.getString("create_uid").equals(mid);
			if (m.getInt("flag") == 0) {
				return fail("不能更改通讯录的创建者");
			}
			if (!creator && ((m.getBoolean("checked") && m.getInt("flag") == 1) || (req.getInt("check", 0) == 1 && flag == 1))) {
				return fail("只有创建者可以设置或取消管理员");
			}
			if (req.getInt("check", 0) == 2) {
				store.table("circle_members").remove(m);
			} else {
				m.put("checked", true);
				m.put("flag", flag == 1 ? 1 : 2);
			}
			return ok();
		});

		server.route("/send_circle_msg_url", req -> {
			String uid = req.uid("uid");
			JSONObject m = member(store, req.get("cid"), uid);
			if (m == null || !m.getBoolean("checked")) {
				return fail("您不是该通讯录的成员");
			}
			JSONObject row = new JSONObject();
			row.put("msg_id", store.nextId("circle_msg"));
			row.put("cid", req.get("cid"));
			row.put("uid", uid);
			row.put("msg", req.opt("msg", ""));
			putAudio(row, req);
			row.put("send_time", now());
			store.table("circle_msgs").add(row);
			m.put("seen_msg", row.getInt("msg_id"));
			return ok();
		});

		// Newest first; the first page marks the circle's messages read for the asking member.
		server.route("/get_circle_msgs_url", req -> posts(store, req, "circle_msgs", "msg_id", "seen_msg",
				"本通讯录尚无发言"));

		server.route("/set_circle_notice_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			String uid = req.uid("uid");
			if (c == null || !isManager(store, c, uid)) {
				return fail("您没有该通讯录的管理权限");
			}
			JSONObject row = new JSONObject();
			row.put("nid", store.nextId("circle_notice"));
			row.put("cid", c.getString("cid"));
			row.put("uid", uid);
			row.put("notice", req.opt("notice", ""));
			putAudio(row, req);
			row.put("create_time", now());
			store.table("circle_notices").add(row);
			return ok();
		});

		server.route("/get_circle_notices_url", req -> posts(store, req, "circle_notices", "nid", "seen_nfy",
				"本通讯录尚无公告"));

		server.route("/del_circle_notice_url", req -> {
			JSONObject c = store.find("circles", "cid", req.get("cid"));
			JSONObject n = store.find("circle_notices", "nid", req.get("nid"));
			if (c == null || !isManager(store, c, req.uid("uid"))) {
				return fail("您没有该通讯录的管理权限");
			}
			if (n == null || !n.getString("cid").equals(c.getString("cid"))) {
				return fail("公告不存在");
			}
			store.table("circle_notices").remove(n);
			return ok();
		});

		// Unread messages, notices, new members and join requests over the user's circles.
		server.counter("circle_cnt", uid -> {
			try {
				int n = 0;
				for (JSONObject m : store.table("circle_members")) {
					if (m.getString("uid").equals(uid) && m.getBoolean("checked")) {
						int[] c = counts(store, m);
						n += c[0] + c[1] + c[2] + c[3];
					}
				}
				return n;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** What is new in a member's circle: messages, notices, members, and join requests for its managers. */
	private static int[] counts(Store store, JSONObject m) throws Exception {
		int mem = 0;
		for (JSONObject o : members(store, m.getString("cid"), true)) {
			mem += o.getInt("seq") > m.getInt("seen_mem") && !o.getString("uid").equals(m.getString("uid")) ? 1 : 0;
		}
		return new int[] {unread(store, "circle_msgs", "msg_id", m, "seen_msg"), unread(store, "circle_notices", "nid", m, "seen_nfy"),
				mem, m.getInt("flag") <= 1 ? members(store, m.getString("cid"), false).size() : 0};
	}

	private static JSONObject posts(Store store, Request req, String table, String idField, String seenField,
			String none) throws Exception {
		String cid = req.get("cid");
		List<JSONObject> rows = new ArrayList<>();
		int last = 0;
		for (JSONObject p : reversed(store.table(table))) {
			if (p.getString("cid").equals(cid)) {
				JSONObject row = new JSONObject(p.toString());
				JSONObject card = card(store, p.getString("uid"));
				for (String k : AccountRoutes.CARD) {
					row.put(k, card.getString(k));
				}
				row.put("tx_id", store.user(p.getString("uid")).optString("img_id", "0"));
				rows.add(row);
				last = Math.max(last, p.getInt(idField));
			}
		}
		JSONObject me = member(store, cid, req.uid());
		if (me != null && req.getInt("begin", 0) == 0) {
			me.put(seenField, last);
		}
		return page(rows, req, none);
	}

	/** An empty page is answered {ret:false, not_have:true}: the screens read that as "nothing here". */
	private static JSONObject page(List<JSONObject> rows, Request req, String none) throws Exception {
		int begin = Math.max(0, req.getInt("begin", 0));
		int end = Math.min(rows.size(), begin + Math.max(0, req.getInt("len", 20)));
		if (begin >= end) {
			JSONObject o = fail(none);
			o.put("not_have", true);
			return o;
		}
		JSONObject o = ok();
		o.put("list", new JSONArray(rows.subList(begin, end)));
		return o;
	}

	private static void putCircleFields(JSONObject c, Request req) throws Exception {
		c.put("name", req.get("name", ""));
		c.put("desc", req.get("desc", ""));
		c.put("kind", req.get("kind", ""));
		c.put("gps_lng", req.getDouble("gps_lng", 0));
		c.put("gps_lat", req.getDouble("gps_lat", 0));
	}

	private static JSONObject circleRow(Store store, JSONObject c) throws Exception {
		JSONObject row = new JSONObject(c.toString());
		row.put("user_name", SnsRoutes.name(store, c.getString("create_uid")));
		row.put("tx_id", SnsRoutes.txId(store, c.getString("create_uid")));
		row.put("num", members(store, c.getString("cid"), true).size());
		return row;
	}

	private static JSONObject memberRow(Store store, JSONObject m) throws Exception {
		JSONObject row = new JSONObject(card(store, m.getString("uid")).toString());
		row.put("uid", m.getString("uid"));
		row.put("flag", m.getInt("flag"));
		row.put("tx_id", store.user(m.getString("uid")).optString("img_id", "0"));
		return row;
	}

	/** The user's contact card with every field there, from the account's name and phone if none was saved. */
	private static JSONObject card(Store store, String uid) throws Exception {
		JSONObject saved = store.find("cards", "uid", uid);
		JSONObject u = store.user(uid);
		JSONObject card = new JSONObject();
		for (String k : AccountRoutes.CARD) {
			String fallback = k.equals("name") || k.equals("phone") ? u.optString(k, "") : "";
			card.put(k, saved == null ? fallback : saved.optString(k, ""));
		}
		return card;
	}

	private static JSONObject join(Store store, String cid, String uid, int flag) throws Exception {
		JSONObject m = new JSONObject();
		m.put("cid", cid);
		m.put("uid", uid);
		m.put("flag", flag);
		m.put("checked", false);
		m.put("seq", Integer.parseInt(store.nextId("circle_member")));
		m.put("seen_msg", 0);
		m.put("seen_nfy", 0);
		m.put("seen_mem", 0);
		store.table("circle_members").add(m);
		return m;
	}

	private static JSONObject member(Store store, String cid, String uid) throws Exception {
		for (JSONObject m : store.table("circle_members")) {
			if (m.getString("cid").equals(cid) && m.getString("uid").equals(uid)) {
				return m;
			}
		}
		return null;
	}

	private static List<JSONObject> members(Store store, String cid, boolean checked) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : store.table("circle_members")) {
			if (m.getString("cid").equals(cid) && m.getBoolean("checked") == checked) {
				out.add(m);
			}
		}
		return out;
	}

	private static boolean isManager(Store store, JSONObject c, String uid) throws Exception {
		JSONObject m = member(store, c.getString("cid"), uid);
		return m != null && m.getBoolean("checked") && m.getInt("flag") <= 1;
	}

	/** Rows of the member's circle with an id past what the member has seen, not counting the member's own. */
	private static int unread(Store store, String table, String idField, JSONObject m, String seenField) throws Exception {
		int n = 0;
		for (JSONObject p : store.table(table)) {
			if (p.getString("cid").equals(m.getString("cid")) && p.getInt(idField) > m.getInt(seenField)
					&& !p.getString("uid").equals(m.getString("uid"))) {
				n++;
			}
		}
		return n;
	}

	/** The clip the text comes with, if any (the app sends a missing one as "null"). */
	private static void putAudio(JSONObject row, Request req) throws Exception {
		String xid = req.opt("xid", "");
		if (!xid.isEmpty() && !xid.equals("0")) {
			row.put("xid", xid);
			row.put("xlen", req.getInt("xlen", 0));
			row.put("xkind", req.opt("xkind", ""));
		}
	}

	private static List<JSONObject> reversed(List<JSONObject> rows) {
		List<JSONObject> out = new ArrayList<>(rows);
		java.util.Collections.reverse(out);
		return out;
	}
}
