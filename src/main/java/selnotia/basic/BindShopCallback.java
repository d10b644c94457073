/*
 * Passes the bind-shop reply, cast to JSONObject and null on failure, to onBindResult on the main
 * thread.
 */
package selnotia.basic;

import org.json.JSONObject;

class BindShopCallback extends HttpAsyncTask {
	final UserBindShopActivity activity;

	BindShopCallback(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void extraRun(Object jsonObj) {
		activity.onBindResult((JSONObject) jsonObj);
	}
}
