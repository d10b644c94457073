package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu place search (api.map.baidu.com/place/v2/search) that the app's place pickers call: the
 * app's HTTP client goes through the JVM's proxy, which a test run points at this server, so the request arrives
 * here with its absolute address and is routed by its path. Table places {uid, name, address, location {lat, lng}}
 * from resources/standin/places.json. The answer is Baidu's {status 0, message, total, results}: the places whose
 * name or address holds the query (the app sends query=null when it has none: every place), nearest to
 * location=lat,lng first, page_size a page from page_num.
 */
final class PlaceRoutes {
	private PlaceRoutes() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		store.load("places", (JSONArray) StandInServer.json("places.json"));

		server.route("/place/v2/search", req -> {
			String q = req.get("query", "null");
			String[] at = req.get("location", "0,0").split(",");
			double lat = Double.parseDouble(at[0]);
			double lng = Double.parseDouble(at[at.length - 1]);
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject p : store.table("places")) {
				if (q.equals("null") || p.getString("name").contains(q) || p.getString("address").contains(q)) {
					found.add(p);
				}
			}
			found.sort(Comparator.comparingInt(p -> ShopRoutes.distance(lng, lat, p.optJSONObject("location").optDouble("lng"),
					p.optJSONObject("location").optDouble("lat"))));
			int size = req.getInt("page_size", 10);
			int from = Math.min(found.size(), req.getInt("page_num", 0) * size);
			return new JSONObject().put("status", 0).put("message", "ok").put("total", found.size())
					.put("results", new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
		});
	}
}
