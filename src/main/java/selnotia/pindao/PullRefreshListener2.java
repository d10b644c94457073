package selnotia.pindao;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 频道道友下拉刷新：清空列表，从第一页取起。
 */
class PullRefreshListener2 implements PullToRefreshListView.OnRefreshListener {
	final PindaoMemsActivity activity;

	PullRefreshListener2(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.clearItems();
		activity.loadNextPage();
	}
}
