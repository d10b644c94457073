package selnotia.basic;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * Keeps the regist_auto_url answer and handles it on the main thread.
 */
class RegistResponseCallback implements JsonLoadCallback {
	final UserRegistActivity activity;

	RegistResponseCallback(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.loginResult = json;
		activity.handler.post(activity.refreshRunnable);
	}
}
