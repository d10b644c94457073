/*
 * Called on a worker thread. It stores the JSON in listResponse and then posts loadRunnable to the
 * activity's handler. The field is set before the post so that the runnable reads this response.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 附近的频道一页的回应（工作线程）：记下，交给界面线程处理。
 */
class NearbyListCallback implements JsonLoadCallback {
	final PindaoNearbyListActivity activity;

	NearbyListCallback(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.listResponse = json;
		activity.handler.post(activity.loadRunnable);
	}
}
