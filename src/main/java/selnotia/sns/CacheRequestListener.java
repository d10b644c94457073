/*
 * Stores a freshly fetched conversation list while it is parsed, then runs the follow-up task from
 * onResult.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.store.PrefStore;

/**
 * 把取到的会话列表存进缓存（与 UserMsgListview 同一个键），然后执行 run（可为 null）。
 */
class CacheRequestListener implements HttpRequester.RequestListener {
	final HttpRequester requester;
	final Runnable run;

	CacheRequestListener(HttpRequester requester, Runnable run) {
		this.requester = requester;
		this.run = run;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		PrefStore store = requester.getStore();
		// A reply with ret or not_have true is cached, so a reply that reports no conversations is
		// cached too; any other reply leaves the old entry in place.
		if (json != null && (json.optBoolean("ret") || json.optBoolean("not_have")))
			store.put("user-msg-list:" + store.getValue("ibg_udid"), "" + json, "");
		// Returns false whether or not anything was cached.
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		if (run != null)
			run.run();
		return true;
	}
}
