/*
 * On pull-to-refresh, sets refreshing so that SearchResultRunnable will end the pull animation,
 * then clears the list and loads from the first page.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新搜索结果。
 */
class SetManagerRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsMainMemSetManagerActivity activity;

	SetManagerRefreshListener(LbbsMainMemSetManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.resetList();
		activity.loadNextPage();
	}
}
