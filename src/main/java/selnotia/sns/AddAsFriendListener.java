/*
 * Dialog choice that sends a friend request for this user's uid with flag 2, next to
 * AddAsAcquaintanceListener's flag 1.
 */
package selnotia.sns;

import android.content.DialogInterface;

/**
 * “加为朋友”：发送 flag 2 的好友请求。
 */
class AddAsFriendListener implements DialogInterface.OnClickListener {
	final UserListActivity activity;
	final FriendItem item;

	AddAsFriendListener(UserListActivity activity, FriendItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendAddRequest(item.uid, 2);
	}
}
