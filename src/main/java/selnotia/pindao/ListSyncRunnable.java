/*
 * Runs on the UI thread after pendingResult has been stored. It copies that value into result
 * before parsing, and clears loading so another page request can go out.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里用刚取到的一页：解析、显示，结束加载和下拉刷新。
 */
class ListSyncRunnable implements Runnable {
	final PindaoJiaHuashuoActivity activity;

	ListSyncRunnable(PindaoJiaHuashuoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.result = activity.pendingResult;
		activity.loadingView.setVisibility(View.GONE);
		activity.parseList(activity.result);
		activity.showResult();
		activity.loading = false;
		// onRefreshComplete is called only for a pull-to-refresh, and refreshing is reset
		// afterwards so a later plain page load does not close a refresh.
		if (activity.refreshing) {
			activity.listView.onRefreshComplete();
			activity.refreshing = false;
		}
	}
}
