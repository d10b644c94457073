/*
 * Saves the loaded JSON into the edit screen's lastInfo, then posts loadInfoTask to its handler,
 * so the task finds the data.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 编辑页取频道资料的回复（工作线程）：存下后交给界面线程填表。
 */
class InfoResponseListener implements JsonLoadCallback {
	final LbbsEditActivity activity;

	InfoResponseListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.lastInfo = json;
		activity.handler.post(activity.loadInfoTask);
	}
}
