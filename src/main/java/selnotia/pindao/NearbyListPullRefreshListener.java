/*
 * Marks refreshing, empties the list with resetList, then calls loadNextPage to fetch the first
 * page. The title-bar refresh does the same without setting refreshing.
 */
package selnotia.pindao;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 附近的频道下拉刷新：清空列表，从第一页取起。
 */
class NearbyListPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final PindaoNearbyListActivity activity;

	NearbyListPullRefreshListener(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.resetList();
		activity.loadNextPage();
	}
}
