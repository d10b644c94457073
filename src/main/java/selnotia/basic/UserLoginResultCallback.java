package selnotia.basic;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * Hands the login answer to the activity on its main thread.
 */
class UserLoginResultCallback implements JsonLoadCallback, Runnable {
	final UserLoginActivity activity;
	JSONObject result = null;

	UserLoginResultCallback(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		result = json;
		activity.handler.post(this);
	}

	@Override
	public void run() {
		activity.handleLoginResult(result);
	}
}
