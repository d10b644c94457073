/*
 * On a tap, opens LbbsUserHomeActivity for the sender of one friend request, passing the sender's
 * uid, user name and tx id.
 */
package selnotia.sns;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 点头像：打开这位用户的主页。
 */
class UserMakeFriendReqClickListener implements View.OnClickListener {
	final UserMakeFriendReqAdapter adapter;
	final UserMakeFriendReqItem req;

	UserMakeFriendReqClickListener(UserMakeFriendReqAdapter adapter, UserMakeFriendReqItem req) {
		this.adapter = adapter;
		this.req = req;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		// The Intent is started from the tapped view's own Context, so no activity reference is
		// held.
		Intent intent = new Intent(context, LbbsUserHomeActivity.class);
		intent.putExtra("uid", req.uid);
		intent.putExtra("name", req.userName);
		intent.putExtra("tx_id", req.txId);
		context.startActivity(intent);
	}
}
