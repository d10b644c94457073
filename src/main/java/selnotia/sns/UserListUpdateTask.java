/*
 * Runs on the UI thread after a user-list response: parses it, shows it, hides the loading view
 * and resets the request flags.
 */
package selnotia.sns;

import android.view.View;

/**
 * 界面线程：解析并显示一页用户，结束下拉刷新，允许下一次请求。
 */
class UserListUpdateTask implements Runnable {
	final UserListActivity activity;

	UserListUpdateTask(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.parseListResult();
		activity.showListResult();
		activity.loadingLayout.setVisibility(View.GONE);
		// Clearing this lets the next loadMore send a request.
		activity.requesting = false;
		// Only a pull gesture started the header animation, so it is ended only in that case; the
		// flag is then cleared for the next load.
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
	}
}
