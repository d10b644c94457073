/*
 * Pull-to-refresh handler for channel news: it sets refreshing, clears the data and loads again,
 * and NewsResultRunnable later ends the spinner.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新频道动态。
 */
class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsNewsActivity activity;

	PullRefreshListener(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.resetData();
		activity.loadData();
	}
}
