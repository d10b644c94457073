/*
 * Pull-to-refresh handler: it sets refreshing so the result runnable can end the spinner, then
 * resets list state and loads again.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新帖子列表：从第一页重新加载。
 */
class PostListPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsPostListActivity activity;

	PostListPullRefreshListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.resetState();
		activity.loadMore();
	}
}
