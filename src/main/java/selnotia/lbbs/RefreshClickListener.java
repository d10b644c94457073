/*
 * Retry handler that clears the friends' post list and requests posts again, without setting
 * refreshing.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”：从头加载。
 */
class RefreshClickListener implements View.OnClickListener {
	final LbbsFriendsPostsActivity activity;

	RefreshClickListener(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.requestPosts();
	}
}
