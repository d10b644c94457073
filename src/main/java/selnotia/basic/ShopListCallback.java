/*
 * Request callback that casts the loaded result to a JSONObject and passes it to
 * ShopListActivity.showShops.
 */
package selnotia.basic;

import org.json.JSONObject;

class ShopListCallback extends HttpAsyncTask {
	final ShopListActivity activity;

	ShopListCallback(ShopListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void extraRun(Object jsonObj) {
		activity.showShops((JSONObject) jsonObj);
	}
}
