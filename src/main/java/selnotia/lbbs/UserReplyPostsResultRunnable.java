/*
 * On the UI thread, hides the loading view, parses and shows the stored posts, clears the loading
 * flag, and ends pull-to-refresh if a pull started this load.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 帖子列表的回复回到界面线程：接到列表后面并显示。
 */
class UserReplyPostsResultRunnable implements Runnable {
	final LbbsUserReplyPostsActivity activity;

	UserReplyPostsResultRunnable(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.parsePosts();
		activity.showPosts();
		activity.loading = false;
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
	}
}
