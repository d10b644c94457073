/*
 * Worker-thread callback for the members page. It writes the JSON into result and then posts
 * updateTask, so the task reads the latest stored response.
 */
package selnotia.pindao;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 频道道友一页的回应（工作线程）：记下，交给界面线程处理。
 */
class PageRequestCallback implements JsonLoadCallback {
	final PindaoMemsActivity activity;

	PageRequestCallback(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.updateTask);
	}
}
