/*
 * Stores the response in result from the loading thread and posts syncRunnable to the handler, so
 * parsing runs on the UI thread.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 生活频道列表的回应（工作线程）：记下，交给界面线程处理。
 */
class ShopsLoadListener implements JsonLoadCallback {
	final PindaoJiaLifeFuncActivity activity;

	ShopsLoadListener(PindaoJiaLifeFuncActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.syncRunnable);
	}
}
