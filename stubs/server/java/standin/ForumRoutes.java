package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts (话题) and the post lists of a channel. Table (times in seconds):
 * posts {post_id, kind_id (a talk channel), uid, subject, content (text with "\n[img:id]" lines), img_ids [id],
 * audio_id ("0": none), audio_len (ms), xkind, gps_lng, gps_lat, addr, nm (anonymous), flag, create_time, edit_time,
 * last_time (of the last reply, else create_time), reply_num, subr_num}.
 * item(store, post, req) gives a post as the lists show it; newest(store, kindId) a channel's posts, newest first.
 * replies {reply_id, post_id, uid, content, xid ("0": none), xlen (ms), xkind, gps_lng, gps_lat, addr, layer (1, 2... in
 * the post), reply_time, edit_time}; sub_replies {sub_id, reply_id, post_id, uid, content, gps_lng, gps_lat, addr,
 * reply_time}: the answers to a reply (not in replies). A post's reply_num counts its replies, subr_num its sub-replies.
 * praises {post_id, uid, time}: the users who liked a post. post_acts {post_id, uid, owner_uid, action (0 collect,
 * 1 report), reason, time}. post_visits {post_id, uid, gps_lng, gps_lat, save_time}: a user's latest view of a post.
 * A reply adds a feed row addressed (at_uid) to the post's author, a sub-reply one to the reply's author.
 */
final class ForumRoutes {
	private static final Pattern IMG = Pattern.compile("\\[img:([0-9]+)\\]");

	private ForumRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;

		server.route("/new_post_plus_url", req -> {
			String uid = req.uid("uid");
			JSONObject c = ChannelRoutes.find(store, req.get("kind_id"));
			String subject = req.get("subject", "").trim();
			String content = req.get("content", "");
			if (store.user(uid) == null || c == null) {
				return fail(c == null ? "频道不存在" : "用户不存在");
			}
			if (subject.length() < 2 || content.trim().isEmpty() && (req.opt("xid", "0").equals("0") || req.getInt("xlen", 0) <= 0)) {
				return fail(subject.length() < 2 ? "标题长度必须大于2" : "内容不能为空");
			}
			long now = Store.now();
			JSONObject p = new JSONObject().put("post_id", store.nextId("post")).put("kind_id", c.getString("id")).put("uid", uid)
					.put("subject", subject).put("content", content).put("img_ids", imgIds(content)).put("audio_id", req.opt("xid", "0"))
					.put("audio_len", req.getInt("xlen", 0)).put("xkind", req.get("xkind", "")).put("gps_lng", req.getDouble("gps_lng", 0))
					.put("gps_lat", req.getDouble("gps_lat", 0)).put("addr", req.opt("addr", "")).put("nm", "yes".equals(req.get("nm_post")))
					.put("flag", 0).put("create_time", now).put("edit_time", now).put("last_time", now).put("reply_num", 0).put("subr_num", 0);
			store.table("posts").add(p);
			ChannelRoutes.feed(store, c.getString("id"), uid, "发表了话题：" + subject, simple(content),
					"【话题】" + subject + "#" + p.getString("post_id"));
			return ok().put("post_id", p.getString("post_id")).put("msg", "发表成功");
		});

		// 最新互动 (last reply), 最新话题, 热门 (most replies), 附近 (nearest). The first page carries the channel's info.
		list(server, "/new_bbs_posts", Comparator.comparingLong(p -> -p.optLong("last_time")));
		list(server, "/new_bbs_posts2", null);
		Comparator<JSONObject> hot = Comparator.comparingLong(p -> -p.optLong("reply_num"));
		list(server, "/hot_bbs_posts", hot);
		list(server, "/hot_bbs_posts2", hot);
		list(server, "/nearby_posts", Comparator.comparingInt(p -> p.optInt("distance")));
		view(server);
	}

	/** The post view's paths: the post with its replies and visitors, replying, editing, deleting, likes and acts. */
	private static void view(StandInServer server) {
		Store store = server.store;

		// The post, its viewer's rights (pm), its latest 12 visitors and the first page of its replies, oldest first;
		// the view is recorded.
		server.route("/post_info2_url", req -> {
			JSONObject p = store.find("posts", "post_id", req.get("post_id"));
			if (p == null) {
				return fail("帖子不存在").put("not_have", true);
			}
			String uid = req.uid("uid");
			if (store.user(uid) != null) {
				for (JSONObject r : rows(store, "post_visits", p)) {
					if (r.getString("uid").equals(uid)) {
						store.table("post_visits").remove(r);
					}
				}
				store.table("post_visits").add(new JSONObject().put("post_id", p.getString("post_id")).put("uid", uid)
						.put("gps_lng", req.getDouble("gps_lng", 0)).put("gps_lat", req.getDouble("gps_lat", 0)).put("save_time", Store.now()));
			}
			JSONObject o = item(store, p, req).put("ret", true).put("content", p.get("content")).put("xid", p.get("audio_id"))
					.put("xlen", p.get("audio_len")).put("xkind", p.get("xkind")).put("addr", p.get("addr"));
			JSONObject c = ChannelRoutes.find(store, p.getString("kind_id"));
			if (c != null) {
				o.put("k_desc", c.get("desc")).put("k_imgid", c.get("img_id"));
				int pm = ChannelRoutes.pm(c, uid);
				if (pm >= 0) {
					o.put("pm", pm);
				}
			}
			List<JSONObject> seen = visitors(store, p, req);
			JSONArray visitors = new JSONArray(seen.subList(0, Math.min(12, seen.size())));
			List<JSONObject> replies = replies(store, p, false);
			int len = req.getInt("len", 10);
			return o.put("visitorlist", visitors).put("list", new JSONArray(replies.subList(0, Math.min(len, replies.size()))));
		});
		server.route("/post_replys_url", req -> replyPage(store, req, false));
		server.route("/post_last_replys_url", req -> replyPage(store, req, true));
		server.route("/post_visitors_url", req -> {
			JSONObject p = store.find("posts", "post_id", req.get("post_id"));
			if (p == null) {
				return fail("帖子不存在").put("not_have", true);
			}
			List<JSONObject> rows = visitors(store, p, req);
			int begin = req.getInt("begin", 0);
			return ok().put("list", new JSONArray(rows.subList(Math.min(begin, rows.size()), Math.min(rows.size(), begin + req.getInt("plen", 20)))));
		});

		server.route("/new_reply_plus_url", req -> {
			JSONObject p = store.find("posts", "post_id", req.get("post_id"));
			String uid = req.uid("uid");
			String content = req.get("content", "");
			String xid = req.opt("xid", "0");
			if (p == null || store.user(uid) == null) {
				return p == null ? fail("帖子不存在").put("not_have", true) : fail("用户不存在");
			}
			if (content.trim().isEmpty() && (xid.equals("0") || req.getInt("xlen", 0) <= 0)) {
				return fail("发言不能为空");
			}
			int layer = 0;
			for (JSONObject r : rows(store, "replies", p)) {
				layer = Math.max(layer, r.getInt("layer"));
			}
			long now = Store.now();
			JSONObject r = new JSONObject().put("reply_id", store.nextId("reply")).put("post_id", p.getString("post_id")).put("uid", uid)
					.put("content", content).put("xid", xid).put("xlen", req.getInt("xlen", 0)).put("xkind", req.get("xkind", ""))
					.put("gps_lng", req.getDouble("gps_lng", 0)).put("gps_lat", req.getDouble("gps_lat", 0))
					.put("addr", req.opt("addr", "")).put("layer", layer + 1).put("reply_time", now).put("edit_time", now);
			store.table("replies").add(r);
			p.put("reply_num", p.getInt("reply_num") + 1).put("last_time", now);
			replyFeed(store, p, uid, "回复了话题：" + p.getString("subject"), content, p.getString("uid"));
			return ok().put("reply_id", r.getString("reply_id")).put("msg", "发言成功");
		});

		server.route("/post_sub_reply_url", req -> {
			JSONObject r = store.find("replies", "reply_id", req.get("reply_id"));
			String uid = req.uid("uid");
			String content = req.get("content", "");
			if (r == null || store.user(uid) == null) {
				return fail(r == null ? "该发言已删除" : "用户不存在");
			}
			if (content.trim().isEmpty()) {
				return fail("回复不能为空");
			}
			JSONObject p = store.find("posts", "post_id", r.getString("post_id"));
			long now = Store.now();
			JSONObject s = new JSONObject().put("sub_id", store.nextId("sub_reply")).put("reply_id", r.getString("reply_id"))
					.put("post_id", p.getString("post_id")).put("uid", uid).put("content", content).put("gps_lng", req.getDouble("gps_lng", 0))
					.put("gps_lat", req.getDouble("gps_lat", 0)).put("addr", req.opt("addr", "")).put("reply_time", now);
			store.table("sub_replies").add(s);
			p.put("subr_num", p.getInt("subr_num") + 1).put("last_time", now);
			replyFeed(store, p, uid, "回复了" + store.user(r.getString("uid")).getString("name") + "的发言", content, r.getString("uid"));
			return ok().put("sub_id", s.getString("sub_id"));
		});

		// The reply's author, the post's author or a manager of its channel edits and deletes a reply.
		server.route("/edit_post_reply_plus_url", req -> {
			JSONObject r = store.find("replies", "reply_id", req.get("reply_id"));
			if (r == null || !manages(store, store.find("posts", "post_id", r.getString("post_id")), r, req.sessionUid)) {
				return fail(r == null ? "该发言已删除" : "没有权限");
			}
			if (req.get("content", "").trim().isEmpty() && (req.opt("xid", "0").equals("0") || req.getInt("xlen", 0) <= 0)) {
				return fail("发言不能为空");
			}
			r.put("content", req.get("content", "")).put("xid", req.opt("xid", "0")).put("xlen", req.getInt("xlen", 0))
					.put("xkind", req.get("xkind", "")).put("edit_time", Store.now());
			return ok().put("msg", "保存成功");
		});
		server.route("/del_post_reply_url", req -> {
			JSONObject r = store.find("replies", "reply_id", req.get("reply_id"));
			JSONObject p = r == null ? null : store.find("posts", "post_id", r.getString("post_id"));
			if (r == null || !manages(store, p, r, req.sessionUid)) {
				return fail(r == null ? "该发言已删除" : "没有权限");
			}
			store.table("replies").remove(r);
			int subs = store.table("sub_replies").size();
			store.table("sub_replies").removeIf(s -> s.optString("reply_id").equals(r.optString("reply_id")));
			subs -= store.table("sub_replies").size();
			p.put("reply_num", p.getInt("reply_num") - 1).put("subr_num", p.getInt("subr_num") - subs);
			return ok().put("msg", "删除成功");
		});

		// The post's author or a manager of its channel edits and deletes the post.
		server.route("/edit_post_plus_url", req -> {
			JSONObject p = store.find("posts", "post_id", req.get("post_id"));
			String subject = req.get("subject", "").trim();
			String content = req.get("content", "");
			if (p == null || !manages(store, p, p, req.sessionUid)) {
				return p == null ? fail("帖子不存在").put("not_have", true) : fail("没有权限");
			}
			if (subject.length() < 2 || content.trim().isEmpty() && (req.opt("xid", "0").equals("0") || req.getInt("xlen", 0) <= 0)) {
				return fail(subject.length() < 2 ? "标题长度必须大于2" : "内容不能为空");
			}
			p.put("subject", subject).put("content", content).put("img_ids", imgIds(content)).put("audio_id", req.opt("xid", "0"))
					.put("audio_len", req.getInt("xlen", 0)).put("xkind", req.get("xkind", "")).put("edit_time", Store.now());
			return ok().put("msg", "保存成功");
		});
		server.route("/del_post_url", req -> {
			JSONObject p = store.find("posts", "post_id", req.get("post_id"));
			if (p == null || !manages(store, p, p, req.sessionUid)) {
				return p == null ? fail("帖子不存在").put("not_have", true) : fail("没有权限");
			}
			String id = p.getString("post_id");
			store.table("posts").remove(p);
			for (String t : new String[] {"replies", "sub_replies", "praises", "post_acts", "post_visits"}) {
				store.table(t).removeIf(r -> r.optString("post_id").equals(id));
			}
			return ok().put("msg", "删除成功");
		});

		server.route("/bbs_praise_status", req -> {
			String uid = req.uid("uid");
			boolean collected = false;
			for (JSONObject a : store.table("post_acts")) {
				collected |= a.getString("post_id").equals(req.get("post_id")) && a.getString("uid").equals(uid) && a.getInt("action") == 0;
			}
			return ok().put("isSupport", praise(store, req.get("post_id"), uid) != null).put("isCollect", collected);
		});
		server.route("/bbs_praise_users", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject r : store.table("praises")) {
				if (r.getString("post_id").equals(req.get("post_id")) && store.user(r.getString("uid")) != null) {
					list.put(new JSONObject().put("uid", r.get("uid")).put("img_id", store.user(r.getString("uid")).optString("img_id", "0")));
				}
			}
			return ok().put("list", list);
		});
		// The app reads msg "点赞成功" as liked; any other msg of a success as unliked.
		server.route("/bbs_praise_add", req -> {
			String uid = req.uid("praise_uid", "s_udid");
			if (store.find("posts", "post_id", req.get("support_id")) == null || store.user(uid) == null) {
				return fail("帖子不存在");
			}
			if (praise(store, req.get("support_id"), uid) != null) {
				return fail("已经赞过了");
			}
			store.table("praises").add(new JSONObject().put("post_id", req.get("support_id")).put("uid", uid).put("time", Store.now()));
			return ok().put("msg", "点赞成功");
		});
		server.route("/bbs_praise_del", req -> {
			JSONObject r = praise(store, req.get("support_id"), req.uid("praise_uid", "s_udid"));
			if (r == null) {
				return fail("还没有赞过");
			}
			store.table("praises").remove(r);
			return ok().put("msg", "取消成功");
		});
		server.route("/bbs_act_add", req -> {
			String uid = req.uid("uid");
			int action = req.getInt("action", 0);
			if (store.find("posts", "post_id", req.get("post_id")) == null || store.user(uid) == null) {
				return fail("帖子不存在");
			}
			for (JSONObject a : store.table("post_acts")) {
				if (a.getString("post_id").equals(req.get("post_id")) && a.getString("uid").equals(uid) && a.getInt("action") == action) {
					return fail(action == 0 ? "已经收藏过了" : "已经举报过了");
				}
			}
			store.table("post_acts").add(new JSONObject().put("post_id", req.get("post_id")).put("uid", uid)
					.put("owner_uid", req.get("owner_uid", "")).put("action", action).put("reason", req.get("reason", "")).put("time", Store.now()));
			return ok();
		});
	}

	/** The rows of a table that belong to a post. */
	private static List<JSONObject> rows(Store store, String table, JSONObject p) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject r : store.table(table)) {
			if (r.getString("post_id").equals(p.getString("post_id"))) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** A post's replies as the post view reads them, each with its sub-replies; oldest first unless newest is asked. */
	private static List<JSONObject> replies(Store store, JSONObject p, boolean newest) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		List<JSONObject> subReplies = rows(store, "sub_replies", p);
		for (JSONObject r : rows(store, "replies", p)) {
			JSONArray subs = new JSONArray();
			for (JSONObject s : subReplies) {
				if (s.getString("reply_id").equals(r.getString("reply_id"))) {
					subs.put(person(store, s.getString("uid")).put("sub_id", s.get("sub_id")).put("content", s.get("content"))
							.put("reply_time", s.get("reply_time")));
				}
			}
			JSONObject o = person(store, r.getString("uid")).put("sub_list", subs);
			for (String k : new String[] {"reply_id", "post_id", "content", "xid", "xlen", "xkind", "layer", "reply_time", "edit_time"}) {
				o.put(k, r.get(k));
			}
			rows.add(newest ? 0 : rows.size(), o);
		}
		return rows;
	}

	private static JSONObject replyPage(Store store, Request req, boolean newest) throws Exception {
		JSONObject p = store.find("posts", "post_id", req.get("post_id"));
		return p == null ? fail("帖子不存在").put("not_have", true) : ChannelRoutes.page(replies(store, p, newest), req);
	}

	/** Who viewed a post, the latest first (a new view moves its row to the end), with the distance from the asker. */
	private static List<JSONObject> visitors(Store store, JSONObject p, Request req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : rows(store, "post_visits", p)) {
			rows.add(0, person(store, v.getString("uid")).put("name", store.user(v.getString("uid")).getString("name"))
					.put("save_time", v.get("save_time")).put("distance", ShopRoutes.distance(v, req)));
		}
		return rows;
	}

	private static JSONObject person(Store store, String uid) throws Exception {
		return new JSONObject().put("uid", uid).put("user_name", SnsRoutes.name(store, uid)).put("tx_id", SnsRoutes.txId(store, uid));
	}

	/** Whether a user may edit or delete a row (a post or a reply) of a post: its author, the post's or a manager. */
	private static boolean manages(Store store, JSONObject p, JSONObject row, String uid) throws Exception {
		if (uid == null || p == null) {
			return false;
		}
		JSONObject c = ChannelRoutes.find(store, p.getString("kind_id"));
		return uid.equals(row.getString("uid")) || uid.equals(p.getString("uid")) || c != null && ChannelRoutes.pm(c, uid) >= 0;
	}

	private static JSONObject praise(Store store, String postId, String uid) {
		for (JSONObject r : store.table("praises")) {
			if (r.optString("post_id").equals(postId) && r.optString("uid").equals(uid)) {
				return r;
			}
		}
		return null;
	}

	/** A reply's line in the channel's feed, addressed to the user it answers. */
	private static void replyFeed(Store store, JSONObject p, String uid, String title, String content, String to) throws Exception {
		ChannelRoutes.feed(store, p.getString("kind_id"), uid, title, simple(content), "【话题】" + p.getString("subject") + "#" + p.getString("post_id"))
				.put("at_uid", to);
	}

	private static void list(StandInServer server, String path, Comparator<JSONObject> order) {
		Store store = server.store;
		server.route(path, req -> {
			JSONObject c = ChannelRoutes.find(store, req.get("id"));
			if (c == null) {
				return fail("频道不存在");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : newest(store, c.getString("id"))) {
				rows.add(item(store, p, req));
			}
			if (order != null) {
				rows.sort(order);
			}
			if (req.getInt("begin", 0) > 0) {
				return ChannelRoutes.page(rows, req);
			}
			ChannelRoutes.visit(store, c, req.uid("uid"));
			JSONObject o = ChannelRoutes.info(store, c, req.uid("uid"));
			return o.put("list", rows.isEmpty() ? new JSONArray() : ChannelRoutes.page(rows, req).getJSONArray("list"));
		});
	}

	/** A channel's posts, newest first. */
	static List<JSONObject> newest(Store store, String kindId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : store.table("posts")) {
			if (p.optString("kind_id").equals(kindId)) {
				rows.add(0, p);
			}
		}
		return rows;
	}

	/** Where a post is: its own place, or, sent without one (the composer sends none), where its author last was; null when neither is known. */
	static JSONObject place(Store store, JSONObject p) {
		return SnsRoutes.located(p) ? p : store.find("locations", "uid", p.optString("uid"));
	}

	/** A post as the lists show it, its distance from the asker's place. */
	static JSONObject item(Store store, JSONObject p, Request req) throws Exception {
		JSONObject u = store.user(p.getString("uid"));
		JSONObject at = place(store, p);
		boolean nm = p.optBoolean("nm");
		JSONObject c = ChannelRoutes.find(store, p.getString("kind_id"));
		JSONArray imgs = p.getJSONArray("img_ids");
		JSONObject wh = ok();
		for (int i = 0; i < imgs.length(); i++) {
			byte[] data = store.images.get(imgs.getString(i));
			BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			wh.put("w" + imgs.getString(i), img == null ? 0 : img.getWidth()).put("h" + imgs.getString(i), img == null ? 0 : img.getHeight());
		}
		return new JSONObject().put("post_id", p.get("post_id")).put("subject", p.get("subject")).put("simple", simple(p.getString("content")))
				.put("create_time", p.get("create_time")).put("edit_time", p.get("edit_time")).put("last_time", p.get("last_time"))
				.put("img_id", imgs.length() > 0 ? imgs.getString(0) : "0").put("img", imgs.length() > 0).put("img_list", imgs).put("img_wh", wh)
				.put("reply_num", p.get("reply_num")).put("subr_num", p.get("subr_num")).put("uid", nm ? "0" : p.get("uid"))
				.put("user_name", nm ? "匿名" : u.getString("name")).put("tx_id", nm ? "0" : u.optString("img_id", "0"))
				.put("audio_id", p.get("audio_id")).put("audio_len", p.get("audio_len")).put("loc_addr", p.get("addr"))
				.put("kind_id", p.get("kind_id")).put("kind", c == null ? "" : c.get("title")).put("label", 0).put("flag", p.get("flag"))
				.put("distance", ShopRoutes.distance(at == null ? p : at, req));
	}

	/** The ids of the images a post's text holds ([img:id] lines). */
	private static JSONArray imgIds(String content) {
		JSONArray imgs = new JSONArray();
		for (Matcher m = IMG.matcher(content); m.find(); ) {
			imgs.put(m.group(1));
		}
		return imgs;
	}

	/** The text of a post without its image lines, cut to 100 characters. */
	static String simple(String content) {
		String s = IMG.matcher(content).replaceAll("").trim();
		return s.length() > 100 ? s.substring(0, 100) : s;
	}
}
