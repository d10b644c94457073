/*
 * Writes the loaded JSON to replyResult, then posts updateRunnable to the activity's handler; the
 * field is set first so the task reads this reply.
 */
package selnotia.sns;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * 接受/拒绝的回复（工作线程），交给界面线程处理。
 */
class ReplyResponseCallback implements JsonLoadCallback {
	final UserFriendReqListActivity activity;

	ReplyResponseCallback(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(JSONObject json) {
		activity.replyResult = json;
		activity.handler.post(activity.updateRunnable);
	}
}
