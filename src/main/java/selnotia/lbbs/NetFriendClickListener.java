/*
 * Calls sendFriendRequest with the argument 1 on each click; the listener holds only the activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加为网友。
 */
class NetFriendClickListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	NetFriendClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendFriendRequest(1);
	}
}
