/*
 * Receives the friend-info reply on a worker thread, stores it as friendInfoResult, then posts
 * friendInfoDone so the UI thread reads it.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * sns_get_friend_info_url 的回复（工作线程）：存下后交给界面线程。
 */
class FriendInfoListener implements JsonLoadCallback {
	final LbbsUserPageActivity activity;

	FriendInfoListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.friendInfoResult = json;
		activity.handler.post(activity.friendInfoDone);
	}
}
