/*
 * Selects tab index 1 through showTab on UserFriendsViewActivity and changes no other state here.
 */
package selnotia.sns;

import android.view.View;

/**
 * 点“云通讯录”标签：显示第 1 页。
 */
class CircleTabListener implements View.OnClickListener {
	final UserFriendsViewActivity activity;

	CircleTabListener(UserFriendsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showTab(1);
	}
}
