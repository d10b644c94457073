package selnotia.basic;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * Stores the session id the server gave for this udid.
 */
class SessionIdCallback implements JsonLoadCallback {
	final SelnotiaBaseActivity activity;

	SessionIdCallback(SelnotiaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.saveSessionId(json);
	}
}
