/*
 * Click handler that calls loadFriends without resetting, so the search continues from whatever
 * page state the activity holds.
 */
package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：载入下一页搜索结果。
 */
class FriendsSearchFooterRefreshListener implements View.OnClickListener {
	final UserFriendsSearchActivity activity;

	FriendsSearchFooterRefreshListener(UserFriendsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadFriends();
	}
}
