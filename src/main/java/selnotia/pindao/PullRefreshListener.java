/*
 * On pull-to-refresh, sets refreshing, clears the list and loads a page. The flag marks this load
 * as one started by a pull.
 */
package selnotia.pindao;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：清空列表，从第一页取起。
 */
class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final PindaoJiaHuashuoActivity activity;

	PullRefreshListener(PindaoJiaHuashuoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.clearList();
		activity.loadPage();
	}
}
