/*
 * Loads the cached life-channel list from kvStore and hands it to the activity's onParse.
 */
package selnotia.pindao;

import org.json.JSONObject;

/**
 * 后台线程：先读出缓存的生活频道列表（pindao_lifepd_cached_key）并解析。
 */
class ReadCachedListTask implements Runnable {
	final DGCPindaoLifePdActivity activity;

	ReadCachedListTask(DGCPindaoLifePdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String cached = activity.kvStore.getValue("pindao_lifepd_cached_key");
		// A missing or malformed entry leaves cachedResult null, and then onParse is skipped.
		try {
			activity.cachedResult = cached == null ? null : new JSONObject(cached);
		} catch (Exception e) {
			activity.cachedResult = null;
		}
		if (activity.cachedResult != null)
			activity.onParse(activity.cachedResult);
	}
}
