/*
 * Called off the UI thread. Stores the search response in activity.result, then posts
 * searchResultTask to the activity's handler so the results are applied on the UI thread.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 搜索用户的回复（工作线程）：存下后交给界面线程。
 */
class SearchResponseListener implements JsonLoadCallback {
	final LbbsMainMemSetManagerActivity activity;

	SearchResponseListener(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.searchResultTask);
	}
}
