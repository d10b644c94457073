/*
 * Writes the loaded JSON to listResult before posting postRunnable to the activity's handler, so
 * the posted task sees this response.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 好友请求列表返回后（工作线程），交给界面线程处理。
 */
class ListResponseCallback implements JsonLoadCallback {
	final UserFriendReqListActivity activity;

	ListResponseCallback(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.listResult = json;
		activity.handler.post(activity.postRunnable);
	}
}
