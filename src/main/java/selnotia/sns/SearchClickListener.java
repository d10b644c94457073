/*
 * Marks the search as active, clears earlier results and then loads; resetting before loading
 * makes the new query start from scratch.
 */
package selnotia.sns;

import android.view.View;

/**
 * “搜索”：用输入的关键字从第一页搜索我的好友。
 */
class SearchClickListener implements View.OnClickListener {
	final UserFriendsSearchActivity activity;

	SearchClickListener(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setSearchStatus(true);
		activity.resetList();
		activity.loadFriends();
	}
}
