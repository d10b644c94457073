/*
 * Receives the add-friend reply on a worker thread, stores it before posting friendRequestDone, so
 * the runnable finds it when the UI thread runs it.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * sns_make_friend_url 的回复（工作线程）：存下后交给界面线程。
 */
class FriendRequestListener implements JsonLoadCallback {
	final LbbsUserPageActivity activity;

	FriendRequestListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.friendRequestResult = json;
		activity.handler.post(activity.friendRequestDone);
	}
}
