/*
 * onParse only checks that a body arrived, and onResult does the caching and then the follow-up.
 */
package selnotia.post;

import org.json.JSONObject;

import selnotia.http.HttpRequester;

/**
 * dgc_pindao_list_url 的回应 {ret, list:[{tab_id, pd_list}]}：成功就存进缓存，然后（不论成败）
 * 跑 runnable 从缓存重新显示。
 */
class TabListCallback implements HttpRequester.RequestListener {
	final HttpRequester requester;
	final Runnable runnable;

	TabListCallback(HttpRequester requester, Runnable runnable) {
		this.requester = requester;
		this.runnable = runnable;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		// Reports only whether a body was received; nothing is parsed or stored here.
		return json != null;
	}

	@Override
	public boolean onResult(JSONObject json) {
		// A missing reply or one with ret false leaves the old cache in place, so the runnable
		// shows the previous categories again.
		if (json != null && json.optBoolean("ret")) {
			requester.getStore().put(DFMHPindaoJiaActivity.CACHE_KEY, json.toString(), "");
		}
		if (runnable != null) {
			runnable.run();
		}
		// Returns true whether the reply succeeded or not.
		return true;
	}
}
