/*
 * Stores the page response from the loading thread and posts refreshTask to the activity's
 * handler, so the response is processed on the UI thread.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 频道搜索一页的回应（工作线程）：记下，交给界面线程处理。
 */
class SearchResponseListener implements JsonLoadCallback {
	final DGCPindaoSearchActivity activity;

	SearchResponseListener(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.response = json;
		activity.handler.post(activity.refreshTask);
	}
}
