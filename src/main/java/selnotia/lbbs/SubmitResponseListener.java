/*
 * Stores the channel save response in editResult, then posts editResultTask to the activity's
 * handler so the result is handled on the UI thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 保存频道的回复（工作线程）：存下后交给界面线程处理。
 */
class SubmitResponseListener implements JsonLoadCallback {
	final LbbsEditActivity activity;

	SubmitResponseListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.editResult = json;
		activity.handler.post(activity.editResultTask);
	}
}
