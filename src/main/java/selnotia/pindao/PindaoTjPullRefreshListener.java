/*
 * On pull-to-refresh, raises listRefreshing, resets the list and loads again. The flag lets the
 * update runnable end the pull animation later.
 */
package selnotia.pindao;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 推荐频道下拉刷新：清空列表，从第一页取起。
 */
class PindaoTjPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final PindaoTjActivity activity;

	PindaoTjPullRefreshListener(PindaoTjActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.listRefreshing = true;
		activity.resetList();
		activity.loadPage();
	}
}
