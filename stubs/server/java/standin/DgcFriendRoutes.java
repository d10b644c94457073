package standin;

import static standin.StandInServer.fail;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The com.eltevio.dgc chat and channel screens' own path variants. They answer from SnsRoutes' tables (friends,
 * friend_reqs, msgs, locations) and ChannelRoutes' channels as the paths they stand beside do, with the rows'
 * fields under the names the dgc entities read (user_name, new_num, address; tx_id on each message).
 */
final class DgcFriendRoutes {
	private DgcFriendRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.route("/sns_good_friends", server.routeOf("/sns_good_friends_url"));
		server.route("/sns_net_friends", server.routeOf("/sns_net_friends_url"));
		server.route("/sns_unkown_friends", server.routeOf("/sns_unkown_friends_url"));
		server.route("/get_mkf_reqs", server.routeOf("/sns_get_mf_reqs_url"));
		server.route("/sns_send_msg", server.routeOf("/sns_send_msg_url"));
		server.route("/create_huashuo_pd_url", server.routeOf("/pindao_huashuo_create_url"));
		server.route("/sns_user_msgs", renamed(server.routeOf("/sns_msg_user_list_url"), "name", "user_name", "msg_new", "new_num"));
		server.route("/nearby_users", renamed(server.routeOf("/nearby_users_url"), "name", "user_name"));

		// Newest first, each with its sender's avatar.
		Route msgs = server.routeOf("/sns_get_msgs_url");
		server.route("/sns_get_msgs", req -> {
			JSONObject o = (JSONObject) msgs.handle(req);
			JSONArray list = o.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				list.getJSONObject(i).put("tx_id", SnsRoutes.txId(store, list.getJSONObject(i).getString("uid")));
			}
			return o;
		});

		// Channels nearest the asker first when the request carries a place, else those with most fans first (no distance).
		Route nearby = renamed(server.routeOf("/bbs_kinds_nearby_url"), "addr", "address");
		Route hot = renamed(renamed(server.routeOf("/bbs_hot_kinds_url"), "addr", "address"), "no_distance", "distance");
		server.route("/bbs_kind_nearby", req -> SnsRoutes.located(req) ? nearby.handle(req) : hot.handle(req));

		server.route("/get_bbs_info", req -> {
			JSONObject c = ChannelRoutes.find(store, req.get("id"));
			return c == null ? fail("频道不存在") : ChannelRoutes.info(store, c, req.uid("uid")).put("address", c.optString("addr"));
		});
	}

	/** The route's answer with the fields of each row of its list renamed (from, to, from, to...); a missing one is "". */
	static Route renamed(Route route, String... names) {
		return req -> {
			JSONObject o = (JSONObject) route.handle(req);
			JSONArray list = o.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject row = list.getJSONObject(i);
				for (int n = 0; n < names.length; n += 2) {
					row.put(names[n + 1], row.opt(names[n]) == null ? "" : row.get(names[n]));
				}
			}
			return o;
		};
	}
}
