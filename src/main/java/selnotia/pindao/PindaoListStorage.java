/*
 * Reads, writes and fetches the user's channel list as JSON. The local copy is kept in a DataCache
 * under a per-uid key. A fetch asks the server for a list newer than a given version and saves it
 * locally when the reply is good.
 */
package selnotia.pindao;

import android.content.Context;

import org.json.JSONObject;

import selnotia.cache.DataCache;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpJsonClient2;
import selnotia.net.ServicePathManager;
import selnotia.store.PrefStore;

/**
 * 频道列表的存取：本地存在 SD 卡上（DataCache，键 pindao_list_&lt;uid&gt;），云端由
 * pindao_get_user_list_url 给出 {ret, ver, list}。
 */
class PindaoListStorage {

	static JSONObject readPindaoJson(Context context, String uid) {
		String str = new DataCache(context).getValue(PindaoInfoCacher.LIST_PREFIX + uid);
		try {
			// A missing entry returns null, and so does unparseable text after it is logged, so
			// callers only have to handle one case.
			return str == null ? null : new JSONObject(str);
		} catch (Exception e) {
			Logger.log(PindaoInfoCacher.TAG, "bad pindao json:" + e.getMessage());
			return null;
		}
	}

	static boolean writePindaoJson(Context context, String uid, String json) {
		return new DataCache(context).put(PindaoInfoCacher.LIST_PREFIX + uid, json, "");
	}

	/**
	 * 同步向云端要比 version 新的列表；拿到就存到本地，记下版本，标为稳定。没有或失败时为 null。
	 */
	static JSONObject fetchPindaoJson(PrefStore store, String uid, int version) {
		// No request is sent for a null uid or the uid "0".
		if (uid == null || uid.equals("0"))
			return null;
		Context context = store.getContext();
		JSONObject json = HttpJsonClient2.request(
				new ServicePathManager(context).buildUrl(R.string.pindao_get_user_list_url),
				"uid", uid, "ver", version);
		// The reply must carry ret true and a list, or nothing is returned.
		if (json == null || !json.optBoolean("ret") || !json.has("list"))
			return null;
		// The version and the steady mark are recorded only if the local write succeeded, but the
		// fetched JSON is returned either way.
		if (writePindaoJson(context, uid, json.toString())) {
			PindaoPrefs prefs = new PindaoPrefs(context);
			prefs.setVersion(uid, json.optInt("ver"));
			prefs.markSteady(uid);
		}
		return json;
	}
}
