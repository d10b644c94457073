/*
 * Stores the loaded JSON in the activity's result field before posting updateTask to its handler,
 * so the posted task reads this response.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 好友搜索返回后（工作线程），交给界面线程处理。
 */
class SearchResponseListener implements JsonLoadCallback {
	final UserFriendsSearchActivity activity;

	SearchResponseListener(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.result = json;
		activity.handler.post(activity.updateTask);
	}
}
