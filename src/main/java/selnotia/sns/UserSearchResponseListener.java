/*
 * Receives a user-search JSON response, stores it on the activity and posts the activity's refresh
 * task to its handler.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 用户搜索返回后（工作线程），交给界面线程处理。
 */
class UserSearchResponseListener implements JsonLoadCallback {
	final UserListActivity activity;

	UserSearchResponseListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.listResult = json;
		// listResult is written before the post, so the task sees this response when it runs on
		// the handler's thread.
		activity.handler.post(activity.refreshTask);
	}
}
