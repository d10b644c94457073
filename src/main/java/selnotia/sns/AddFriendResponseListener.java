/*
 * Stores the reply in addResult and posts addResultTask, which reads that field on the UI thread;
 * a null reply is stored as it is.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 好友请求的回复（工作线程），交给界面线程处理。
 */
class AddFriendResponseListener implements JsonLoadCallback {
	final UserListActivity activity;

	AddFriendResponseListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.addResult = json;
		activity.handler.post(activity.addResultTask);
	}
}
