/*
 * Processes the post-list response: hides the loading view, handles the response, then runs
 * onPostsLoaded.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 帖子列表的回复回到界面线程：解析并显示，结束下拉刷新。
 */
class PostListResultRunnable implements Runnable {
	final LbbsPostListActivity activity;

	PostListResultRunnable(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.handleResponse();
		activity.onPostsLoaded();
		// Clearing loading here allows the next load; the spinner ends only for a pull-to-refresh.
		activity.loading = false;
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
	}
}
