/*
 * Stores the loaded JSON as userStatus and then posts statusRunnable to the group's handler, so
 * the posted task can read it.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 用户状态返回后（工作线程），交给界面线程去显示。
 */
class StatusResponseCallback implements JsonLoadCallback {
	final UserFriendsActivityGroup activity;

	StatusResponseCallback(UserFriendsActivityGroup activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.userStatus = json;
		activity.handler.post(activity.statusRunnable);
	}
}
