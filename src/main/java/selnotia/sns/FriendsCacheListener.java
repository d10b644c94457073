/*
 * Request listener that stores a friends list response under a key built from the list type and
 * the device, then runs an optional follow-up.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.store.PrefStore;

/**
 * 把取到的好友列表存进缓存（与 UserFriendsListView 同一个键），然后执行 run（可为 null）。
 */
class FriendsCacheListener implements HttpRequester.RequestListener {
	final HttpRequester requester;
	final int type;
	final Runnable run;

	FriendsCacheListener(HttpRequester requester, int type, Runnable run) {
		this.requester = requester;
		this.type = type;
		this.run = run;
	}

	@Override
	public void onRequestStart() {
	}

	@Override
	public boolean onParse(JSONObject json) {
		PrefStore store = requester.getStore();
		// Only a response whose ret or not_have flag is true is cached as JSON text; a null or
		// failed response leaves the previous cache untouched. The key joins the type with the
		// stored ibg_udid value, so type T gives user-friends-list:T:<udid>.
		if (json != null && (json.optBoolean("ret") || json.optBoolean("not_have")))
			store.put("user-friends-list:" + type + ':' + store.getValue("ibg_udid"), "" + json, "");
		return false;
	}

	@Override
	public boolean onResult(JSONObject json) {
		// run is called whether or not the response was cached.
		if (run != null)
			run.run();
		return true;
	}
}
