/*
 * Pull-to-refresh handler that resets paging state and loads again.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新附近的话题：从第一页重新加载。
 */
class LbsBbsRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbsBbsActivity activity;

	LbsBbsRefreshListener(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// Set first so that LbsBbsListUpdater calls onRefreshComplete when this load's result
		// comes back.
		activity.refreshPending = true;
		activity.resetState();
		activity.loadNextPage();
	}
}
