package standin;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The com.eltevio.dgc screens: the home feed's tabs, hot posts, picture and voice posts, the app's settings, the
 * followed channels' news and the app's community info. Posts are table posts (ForumRoutes), channels and fans
 * ChannelRoutes'. Seeded from resources/standin/dgc.json, the site's settings no app path makes: navigation (the
 * built-in home tabs {kind, kind_id}; the recommended channels follow them), settings {key, setting} and the super
 * links {link_id, link_name, desc} of the host links.example (the run points outside hosts at this server as its proxy).
 * The dgc rows carry post_flag, bbs_kind (the channel's name) and praise_num (rows of table praises, ForumRoutes)
 * beside ForumRoutes.item's fields.
 */
final class DgcRoutes {
	private DgcRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		JSONObject site = (JSONObject) StandInServer.json("dgc.json");

		server.route("/pindao_navigation_url", req -> {
			JSONArray list = new JSONArray(site.getJSONArray("navigation").toString());
			for (JSONObject c : store.table("channels")) {
				if (c.optBoolean("tj")) {
					list.put(new JSONObject().put("kind", c.get("title")).put("kind_id", c.get("id")));
				}
			}
			return ok().put("list", list);
		});

		// 热点: most replies first.
		server.route("/get_hots_url", req -> page(rows(store, req, p -> true,
				Comparator.comparingLong(p -> -(p.optLong("reply_num") + p.optLong("subr_num")))), req));
		server.route("/get_hots_audios_url", req -> page(rows(store, req, p -> !p.optString("audio_id", "0").equals("0"),
				Comparator.comparingLong(p -> -(p.optLong("reply_num") + p.optLong("subr_num")))), req));
		// 图片: the newest posts with a picture, of the last days.
		server.route("/new_posts_imgs", req -> {
			long since = Store.now() - req.getInt("day", 30) * 86400L;
			return ChannelRoutes.page(rows(store, req, p -> p.getJSONArray("img_ids").length() > 0 && p.getLong("create_time") >= since,
					null), req);
		});

		server.route("/get_app_settings_url", req -> ok().put("list", site.getJSONArray("settings")));

		// New posts of others in each followed channel since the user last opened it.
		server.route("/pindao_news_user_pindaolist2_url", req -> {
			String uid = req.uid("uid");
			JSONArray list = new JSONArray();
			for (JSONObject c : ChannelRoutes.followed(store, uid)) {
				int seen = c.getJSONObject("fans").getJSONObject(uid).getInt("seen_post");
				list.put(new JSONObject().put("kind_id", c.get("id")).put("title", c.get("title"))
						.put("news_num", ChannelRoutes.newer(store, "posts", "post_id", c, uid, seen)));
			}
			return ok().put("list", list);
		});

		// A super link at http://links.example/super_link?link_id=: its page on the same host, with a token for the
		// user of the request's session (table link_tokens {token, uid, link_id}).
		server.route("/super_link", req -> {
			JSONObject link = link(site, req.get("link_id"));
			if (link == null) {
				return fail("超链不存在");
			}
			String token = "";
			if (req.sessionUid != null && req.sessionUid.equals(req.get("uid"))) {
				token = "t" + store.nextId("link_token");
				store.table("link_tokens").add(new JSONObject().put("token", token).put("uid", req.sessionUid).put("link_id", link.get("link_id")));
			}
			JSONObject page = new JSONObject().put("url", "http://links.example/super_link_page?link_id=" + link.get("link_id"));
			return ok().put("link_id", link.get("link_id")).put("link_name", link.get("link_name")).put("nextview", "html")
					.put("nextvalue", page.toString()).put("oc_token", token);
		});
		server.route("/super_link_page", req -> {
			JSONObject link = link(site, req.get("link_id"));
			JSONObject t = store.find("link_tokens", "token", req.get("oc_token"));
			if (link == null) {
				return null;
			}
			String hello = t == null ? "" : "<p>你好，" + store.user(t.getString("uid")).getString("name") + "</p>";
			return "<html><head><title>" + link.get("link_name") + "</title></head><body><h1>" + link.get("link_name")
					+ "</h1><p>" + link.get("desc") + "</p>" + hello + "</body></html>";
		});

		// The community (社群) of the asking app.
		server.route("/get_app_cb_info_url", req -> {
			JSONObject s = store.find("shequns", "kind", req.get("app_kind"));
			return s == null ? fail("没有这个社群") : ok().put("name", s.get("name")).put("desc", s.get("desc"));
		});
	}

	interface Filter {
		boolean keep(JSONObject post) throws Exception;
	}

	/** Posts as the dgc lists show them, newest first unless ordered. */
	private static List<JSONObject> rows(Store store, Request req, Filter filter, Comparator<JSONObject> order) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : store.table("posts")) {
			if (filter.keep(p)) {
				JSONObject item = ForumRoutes.item(store, p, req);
				int praises = 0;
				for (JSONObject r : store.table("praises")) {
					praises += r.optString("post_id").equals(p.getString("post_id")) ? 1 : 0;
				}
				rows.add(0, item.put("post_flag", item.opt("flag")).put("bbs_kind", item.opt("kind")).put("praise_num", "" + praises));
			}
		}
		if (order != null) {
			rows.sort(order);
		}
		return rows;
	}

	/** One page by index and size; an empty first page is refused with a message, a page past the end is empty. */
	private static JSONObject page(List<JSONObject> rows, Request req) throws Exception {
		int index = req.getInt("index", 0);
		if (rows.isEmpty() && index == 0) {
			return fail("暂无内容");
		}
		int end = Math.min(rows.size(), index + req.getInt("size", 10));
		return ok().put("list", new JSONArray(rows.subList(Math.min(index, end), end)));
	}

	private static JSONObject link(JSONObject site, String id) throws Exception {
		JSONArray links = site.getJSONArray("links");
		for (int i = 0; i < links.length(); i++) {
			if (links.getJSONObject(i).getString("link_id").equals(id)) {
				return links.getJSONObject(i);
			}
		}
		return null;
	}
}
