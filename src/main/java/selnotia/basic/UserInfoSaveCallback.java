/*
 * Casts the request result to JSONObject and gives it to onSaveResult, which treats null as
 * failure.
 */
package selnotia.basic;

import org.json.JSONObject;

class UserInfoSaveCallback extends HttpAsyncTask {
	final UserInfoActivity activity;

	UserInfoSaveCallback(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void extraRun(Object jsonObj) {
		activity.onSaveResult((JSONObject) jsonObj);
	}
}
