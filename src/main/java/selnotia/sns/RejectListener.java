/*
 * Dialog button handler that calls respond with the request's mfId, the value 2 and the request's
 * flag; it ignores the pressed button index.
 */
package selnotia.sns;

import android.content.DialogInterface;

/**
 * “拒绝”好友请求：check 2。
 */
class RejectListener implements DialogInterface.OnClickListener {
	final UserFriendReqListActivity activity;
	final UserMakeFriendReqItem req;

	RejectListener(UserFriendReqListActivity activity, UserMakeFriendReqItem req) {
		this.activity = activity;
		this.req = req;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.respond(req.mfId, 2, req.flag);
	}
}
