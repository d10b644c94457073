/*
 * Processes the friends' posts response: hides the loading view, appends the posts and handles the
 * response, then clears isLoading.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 帖子列表的回复回到界面线程：接到列表后面并显示。
 */
class ReloadTask implements Runnable {
	final LbbsFriendsPostsActivity activity;

	ReloadTask(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.appendPosts();
		activity.handleResponse();
		activity.isLoading = false;
		// Only a pull-to-refresh leaves refreshing set, so only then is the spinner completed.
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
	}
}
