/*
 * Dialog choice that sends a friend request for this user's uid with flag 1; AddAsFriendListener
 * differs only in sending flag 2.
 */
package selnotia.sns;

import android.content.DialogInterface;

/**
 * “加为网友”：发送 flag 1 的好友请求。
 */
class AddAsAcquaintanceListener implements DialogInterface.OnClickListener {
	final UserListActivity activity;
	final FriendItem item;

	AddAsAcquaintanceListener(UserListActivity activity, FriendItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendAddRequest(item.uid, 1);
	}
}
