/*
 * Flags pendingRefreshComplete before resetting and loading, so PostRunnable closes the
 * pull-to-refresh header once this load's result is shown.
 */
package selnotia.sns;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：从第一页重新载入好友请求。
 */
class ReqPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final UserFriendReqListActivity activity;

	ReqPullRefreshListener(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pendingRefreshComplete = true;
		activity.resetList();
		activity.loadNextPage();
	}
}
