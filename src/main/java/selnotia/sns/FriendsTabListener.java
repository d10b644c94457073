/*
 * Holds only the activity; each click delegates straight to showTab(0) and keeps no other state.
 */
package selnotia.sns;

import android.view.View;

/**
 * 点“好友”标签：显示第 0 页。
 */
class FriendsTabListener implements View.OnClickListener {
	final UserFriendsViewActivity activity;

	FriendsTabListener(UserFriendsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showTab(0);
	}
}
