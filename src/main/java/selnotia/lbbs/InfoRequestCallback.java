/*
 * Stores the loaded channel info in pendingInfo, then posts updateRunnable to the view screen's
 * handler; the field is set before posting.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * bbs_info_url 的回复（工作线程）：存下后交给界面线程显示。
 */
class InfoRequestCallback implements JsonLoadCallback {
	final LbbsViewActivity activity;

	InfoRequestCallback(LbbsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.pendingInfo = json;
		activity.handler.post(activity.updateRunnable);
	}
}
