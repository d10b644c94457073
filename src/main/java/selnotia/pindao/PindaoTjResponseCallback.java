/*
 * Stores a page response on the activity from the loading thread, then posts loadRunnable to the
 * activity's handler so the response is handled on the UI thread.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 推荐频道一页的回应（工作线程）：记下，交给界面线程处理。
 */
class PindaoTjResponseCallback implements JsonLoadCallback {
	final PindaoTjActivity activity;

	PindaoTjResponseCallback(PindaoTjActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.loadRunnable);
	}
}
