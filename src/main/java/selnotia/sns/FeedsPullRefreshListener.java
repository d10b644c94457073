/*
 * Pull-to-refresh on the feeds list calls refreshFeeds and resets nothing here first.
 */
package selnotia.sns;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：取更新的动态。
 */
class FeedsPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final UserFeedsActivity activity;

	FeedsPullRefreshListener(UserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshFeeds();
	}
}
