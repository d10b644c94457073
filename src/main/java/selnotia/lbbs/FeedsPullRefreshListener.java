/*
 * Pull-to-refresh handler for the user-feeds list.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新用户动态：从第一页重新加载。
 */
class FeedsPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsUserFeedsActivity activity;

	FeedsPullRefreshListener(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// refreshing is set first so FeedsResponseListener skips the full loading view and later
		// calls onRefreshComplete on the list.
		activity.refreshing = true;
		activity.fetchNetData();
	}
}
