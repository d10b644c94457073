/*
 * Click handler that calls loadFriends without resetting, so loading continues from the activity's
 * current page state.
 */
package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：载入下一页。
 */
class FriendsRefreshListener implements View.OnClickListener {
	final UserNetFriendsActivity activity;

	FriendsRefreshListener(UserNetFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadFriends();
	}
}
