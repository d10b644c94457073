/*
 * Deletion runs only when checkLogin returns true. Otherwise the tap does nothing beyond what
 * checkLogin itself does.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 移除网友或朋友。
 */
class DelFriendClickListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	DelFriendClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.checkLogin())
			activity.deleteFriend();
	}
}
