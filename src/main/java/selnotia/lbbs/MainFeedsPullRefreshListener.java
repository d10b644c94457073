/*
 * Callback for the feed list's pull-to-refresh gesture.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新频道动态。
 */
class MainFeedsPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsMainFeedsActivity activity;

	MainFeedsPullRefreshListener(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// The flag must be set before getNetData, because the request listener reads it to skip
		// the full-screen spinner and later to call onRefreshComplete.
		activity.refreshing = true;
		activity.getNetData();
	}
}
