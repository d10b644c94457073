/*
 * refreshing is set first so later result handling knows to end the pull-to-refresh. The list is
 * then cleared, and loadNextPage fetches what becomes the first page.
 */
package selnotia.pindao;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 频道道友下拉刷新：清空列表，从第一页取起。
 */
class MemsPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final PindaoMemsActivity activity;

	MemsPullRefreshListener(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.clearItems();
		activity.loadNextPage();
	}
}
