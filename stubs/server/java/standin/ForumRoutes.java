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
			if (subject.length() < 2 || content.trim().isEmpty()) {
				return fail(subject.length() < 2 ? "标题长度必须大于2" : "内容不能为空");
			}
			JSONArray imgs = new JSONArray();
			for (Matcher m = IMG.matcher(content); m.find(); ) {
				imgs.put(m.group(1));
			}
			long now = ChannelRoutes.now();
			JSONObject p = new JSONObject().put("post_id", store.nextId("post")).put("kind_id", c.getString("id")).put("uid", uid)
					.put("subject", subject).put("content", content).put("img_ids", imgs).put("audio_id", ChannelRoutes.str(req, "xid", "0"))
					.put("audio_len", req.getInt("xlen", 0)).put("xkind", req.get("xkind", "")).put("gps_lng", req.getDouble("gps_lng", 0))
					.put("gps_lat", req.getDouble("gps_lat", 0)).put("addr", ChannelRoutes.str(req, "addr", "")).put("nm", "yes".equals(req.get("nm_post")))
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

	/** A post as the lists show it, its distance from the asker's place. */
	static JSONObject item(Store store, JSONObject p, Request req) throws Exception {
		JSONObject u = store.user(p.getString("uid"));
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
				.put("distance", ShopRoutes.distance(req.getDouble("gps_lng", 0), req.getDouble("gps_lat", 0),
						p.getDouble("gps_lng"), p.getDouble("gps_lat")));
	}

	/** The text of a post without its image lines, cut to 100 characters. */
	static String simple(String content) {
		String s = IMG.matcher(content).replaceAll("").trim();
		return s.length() > 100 ? s.substring(0, 100) : s;
	}
}
