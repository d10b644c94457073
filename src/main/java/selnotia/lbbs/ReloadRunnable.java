/*
 * Processes the user-posts response: hides the loading view, parses and shows the result, then
 * clears loading.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 帖子列表的回复回到界面线程：接到列表后面并显示。
 */
class ReloadRunnable implements Runnable {
	final LbbsUserPostsActivity activity;

	ReloadRunnable(LbbsUserPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.parseResponse();
		activity.showResult();
		activity.loading = false;
		// refreshPending is set by pull-to-refresh here, so the spinner ends only for that kind of
		// load.
		if (activity.refreshPending)
			activity.listView.onRefreshComplete();
		activity.refreshPending = false;
	}
}
