/*
 * Runs through the activity's handler once a page arrives. It hides the loading view, parses and
 * shows the posts, and clears requesting. It ends a pull-to-refresh only if one was flagged.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 附近话题的回复回到界面线程：接到列表后面并显示。
 */
class LbsBbsListUpdater implements Runnable {
	final LbsBbsActivity activity;

	LbsBbsListUpdater(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.parsePosts();
		activity.onListLoaded();
		activity.requesting = false;
		if (activity.refreshPending)
			activity.pullListView.onRefreshComplete();
		activity.refreshPending = false;
	}
}
