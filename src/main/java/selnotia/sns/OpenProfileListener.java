/*
 * Dialog button handler that opens the user home page for the captured FriendItem. It passes uid,
 * name and tx_id as extras, using the same keys as the avatar click.
 */
package selnotia.sns;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * “个人主页”：打开该用户的主页。
 */
class OpenProfileListener implements DialogInterface.OnClickListener {
	final UserListActivity activity;
	final FriendItem item;

	OpenProfileListener(UserListActivity activity, FriendItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, LbbsUserHomeActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("name", item.name);
		intent.putExtra("tx_id", item.txId);
		activity.startActivity(intent);
	}
}
