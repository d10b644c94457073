/*
 * Handles the HTTP request for the tj channel list, sharing static state on PindaoPrefs.
 * onRequestStart sets tjLoaded to true, and onResult sets it back to false before passing the data
 * to prefs.callback. In between, onParse rebuilds PindaoPrefs.tjList as "huashuo_pd" entries and
 * stores the raw response through prefs.netClient.
 */
package selnotia.pindao;

import selnotia.http.HttpRequester;
import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

class TjListCallback implements HttpRequester.RequestListener {
	final PindaoPrefs prefs;

	TjListCallback(final PindaoPrefs pindaoPrefs) {
		prefs = pindaoPrefs;
	}

	@Override
	public void onRequestStart() {
		PindaoPrefs.tjLoaded = true;
	}

	@Override
	public boolean onParse(JSONObject data) {
		Logger.log(prefs.TAG, "tj-list-json:" + data);
		try {
			// If "ret" is false, tjList stays untouched and the method still returns true.
			if (data != null && data.getBoolean("ret")) {
				JSONArray list = data.getJSONArray("list");

				// The old list is replaced before the loop. If an entry is missing "id", "img_id"
				// or "kind", the method returns false, leaving tjList only partly filled.
				PindaoPrefs.tjList = new Vector<>();

				if (list != null && list.length() > 0) {
					for (int j = 0; j < list.length(); j++) {
						PindaoInfo2 info = new PindaoInfo2();

						JSONObject jsonObject = list.getJSONObject(j);

						info.id = jsonObject.getString("id");
						info.imgId = jsonObject.getString("img_id");
						info.kind = "huashuo_pd";
						info.title = jsonObject.getString("kind");
						info.json = jsonObject;

						PindaoPrefs.tjList.add(info);
					}
				}

				if (prefs.netClient != null) {
					boolean saved = prefs.netClient
							.getStore()
							.put(prefs.context
									.getString(R.string.pindao_tj_list_save_key),
									data.toString(), "");
					// The "net-tjpd-inited" marker is written only after the response JSON was
					// saved.
					if (saved) {
						prefs.netClient.getStore().put("net-tjpd-inited", "yes", "");
						Logger.log(prefs.TAG, "save tj_list json success!");
					}
				} else {
					Logger.log(prefs.TAG, "save tj_list json failed!");
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onResult(JSONObject data) {
		// tjLoaded is true only between request start and result, so it flags a request in flight.
		PindaoPrefs.tjLoaded = false;
		if (prefs.callback != null)
			prefs.callback.onTjResult(data);
		return true;
	}
}
