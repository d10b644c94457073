/*
 * Receives the delete-friend reply on a worker thread and hands it to the UI thread through the
 * activity's handler and its shared delFriendDone runnable.
 */
package selnotia.lbbs;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * sns_del_friend_url 的回复（工作线程）：存下后交给界面线程。
 */
class DelFriendListener implements JsonLoadCallback {
	final LbbsUserPageActivity activity;

	DelFriendListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		// The reply is stored before posting because the posted runnable reads delFriendResult
		// rather than receiving it.
		activity.delFriendResult = json;
		activity.handler.post(activity.delFriendDone);
	}
}
