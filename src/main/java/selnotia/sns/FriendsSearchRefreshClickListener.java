/*
 * Click handler that first resets the search list and then loads; the reset must come first so
 * loading starts over.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新搜索。
 */
class FriendsSearchRefreshClickListener implements View.OnClickListener {
	final UserFriendsSearchActivity activity;

	FriendsSearchRefreshClickListener(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadFriends();
	}
}
