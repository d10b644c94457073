/*
 * Accepting a friend request calls respond with the request's mfId, a check value of 1 and the
 * request's own flag unchanged.
 */
package selnotia.sns;

import android.content.DialogInterface;

/**
 * “接受”好友请求：check 1。
 */
class AcceptListener implements DialogInterface.OnClickListener {
	final UserFriendReqListActivity activity;
	final UserMakeFriendReqItem req;

	AcceptListener(UserFriendReqListActivity activity, UserMakeFriendReqItem req) {
		this.activity = activity;
		this.req = req;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.respond(req.mfId, 1, req.flag);
	}
}
