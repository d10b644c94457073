package selnotia.basic;

import org.json.JSONObject;

/**
 * Hands the login answer to the activity on its main thread.
 */
class UserLoginResultCallback extends HttpAsyncTask {
	final UserLoginActivity activity;

	UserLoginResultCallback(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void extraRun(Object jsonObj) {
		activity.handleLoginResult((JSONObject) jsonObj);
	}
}
