/*
 * Click handler bound to one net-friend row that starts the user home activity from the clicked
 * view's context, passing that friend's identity.
 */
package selnotia.sns;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 点头像：打开这位用户的主页。
 */
class NetFriendAvatarClickListener implements View.OnClickListener {
	final UserNetFriendAdapter adapter;
	final UserNetFriendItem friend;

	NetFriendAvatarClickListener(UserNetFriendAdapter adapter, UserNetFriendItem friend) {
		this.adapter = adapter;
		this.friend = friend;
	}

	@Override
	public void onClick(View v) {
		Context context = v.getContext();
		Intent intent = new Intent(context, LbbsUserHomeActivity.class);
		// The home page receives three extras, keyed uid, name and tx_id, copied from the friend
		// captured at construction.
		intent.putExtra("uid", friend.uid);
		intent.putExtra("name", friend.name);
		intent.putExtra("tx_id", friend.txId);
		context.startActivity(intent);
	}
}
