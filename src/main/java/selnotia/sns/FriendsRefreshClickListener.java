/*
 * Click handler that clears the net-friends list state and then loads again, so loading restarts
 * from the beginning.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新载入。
 */
class FriendsRefreshClickListener implements View.OnClickListener {
	final UserNetFriendsActivity activity;

	FriendsRefreshClickListener(UserNetFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadFriends();
	}
}
