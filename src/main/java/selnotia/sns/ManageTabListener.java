/*
 * Click handler that switches the friends view to tab index 2 through showTab and keeps no other
 * state.
 */
package selnotia.sns;

import android.view.View;

/**
 * 点“管理”标签：显示第 2 页。
 */
class ManageTabListener implements View.OnClickListener {
	final UserFriendsViewActivity activity;

	ManageTabListener(UserFriendsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showTab(2);
	}
}
