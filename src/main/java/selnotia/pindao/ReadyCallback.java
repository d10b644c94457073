/*
 * Callback for HttpRequester. onParse accepts any non-null JSON, and the real decision is made in
 * onResult.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * dgc_pindao_list_url 的回应 {ret, list:[{tab_id, pd_list}]}：成功就存进缓存，然后（不论成败）
 * 跑 runnable 从缓存重新显示。
 */
class ReadyCallback implements HttpRequester.RequestListener {
	final HttpRequester requester;
	final Runnable runnable;

	ReadyCallback(HttpRequester requester, Runnable runnable) {
		this.requester = requester;
		this.runnable = runnable;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		return json != null;
	}

	@Override
	public boolean onResult(JSONObject json) {
		// Only a reply with ret true overwrites the cache, so a failed request keeps the old tabs.
		if (json != null && json.optBoolean("ret")) {
			requester.getStore().put(DGCPindaoJiaActivity.cacheKey, json.toString(), "");
		}
		if (runnable != null) {
			runnable.run();
		}
		// Always reports the result as handled.
		return true;
	}
}
