/*
 * Handles listResponse on the UI thread: it hides loading, parses the nearby list, updates the
 * view, and clears loading.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里用刚取到的附近的频道：解析、显示，结束加载和下拉刷新。
 */
class ReloadRunnable implements Runnable {
	final PindaoNearbyListActivity activity;

	ReloadRunnable(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.parseNearbyList(activity.listResponse);
		activity.updateListView();
		activity.loading = false;
		// The pull view is told it has finished only when a pull refresh started this load.
		if (activity.refreshing) {
			activity.listView.onRefreshComplete();
			activity.refreshing = false;
		}
	}
}
