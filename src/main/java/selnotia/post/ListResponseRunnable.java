/*
 * Posted after KindListCallback stores a response, so the views change only on the UI thread.
 */
package selnotia.post;

import android.view.View;

/**
 * 界面线程里用刚取到的一页：解析、显示，结束加载和下拉刷新。
 */
class ListResponseRunnable implements Runnable {
	final DFMHPindaoJiaAttentionActivity activity;

	ListResponseRunnable(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.handleListResponse(activity.responseJson);
		activity.showListResult();
		// requesting is cleared only after the page has been parsed and shown.
		activity.requesting = false;
		// Only a pull-to-refresh sets this flag, so the refresh header is closed only for those
		// loads, and the reset keeps later loads from closing it again.
		if (activity.refreshing) {
			activity.pullListView.onRefreshComplete();
			activity.refreshing = false;
		}
	}
}
