/*
 * Stores the loaded JSON in the activity's response field before posting listUpdater to the
 * handler, so the updater finds it when it runs.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 附近话题的回复（工作线程）：存下后交给界面线程。
 */
class LbsBbsPostsCallback implements JsonLoadCallback {
	final LbsBbsActivity activity;

	LbsBbsPostsCallback(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.listUpdater);
	}
}
