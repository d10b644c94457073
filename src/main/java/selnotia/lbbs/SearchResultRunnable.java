/*
 * On the UI thread, clears the loading flag, hides the footer, appends and applies the stored
 * search result, and ends the pull-to-refresh animation if a pull started this load.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 搜索结果回到界面线程：接到列表后面，结束下拉刷新。
 */
class SearchResultRunnable implements Runnable {
	final LbbsMainMemSetManagerActivity activity;

	SearchResultRunnable(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingMore = false;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.appendResults();
		activity.applyResult();
		// refreshing is set by the pull-to-refresh listener. It is cleared afterwards so that a
		// later plain load does not try to end a refresh.
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
	}
}
