/*
 * Passes the order reply, null when the request failed, to showOrder on the main thread.
 */
package selnotia.basic;

import org.json.JSONObject;

class OrderInfoCallback extends HttpAsyncTask {
	final MyOrderInfoActivity activity;

	OrderInfoCallback(MyOrderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void extraRun(Object jsonObj) {
		activity.showOrder((JSONObject) jsonObj);
	}
}
