/*
 * Title-bar refresh that clears the list with resetList before requestPosts, so results are not
 * appended to the old ones.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：从头加载。
 */
class FriendsTitleRefreshListener implements View.OnClickListener {
	final LbbsFriendsPostsActivity activity;

	FriendsTitleRefreshListener(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.requestPosts();
	}
}
