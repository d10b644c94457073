/*
 * On click, resets the friends-posts screen's list and then requests posts, always in that order.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 重新定位：按当前位置从头加载。
 */
class GpsRefreshClickListener implements View.OnClickListener {
	final LbbsFriendsPostsActivity activity;

	GpsRefreshClickListener(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.requestPosts();
	}
}
