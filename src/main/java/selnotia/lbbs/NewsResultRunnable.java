/*
 * Handles the news response: hides the loading view, parses and shows the list, then clears the
 * refresh and loading flags.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 频道动态的结果回到界面线程：解析、显示，结束下拉刷新。
 */
class NewsResultRunnable implements Runnable {
	final LbbsNewsActivity activity;

	NewsResultRunnable(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.parseNews();
		activity.showList();
		// Only a pull-to-refresh sets refreshing, so only then is the spinner completed.
		if (activity.refreshing)
			activity.listView.onRefreshComplete();
		activity.refreshing = false;
		activity.loadingInProgress = false;
	}
}
