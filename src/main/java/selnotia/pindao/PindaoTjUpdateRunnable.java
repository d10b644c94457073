/*
 * Handles the stored response on the UI thread: it hides the loading view, parses and shows the
 * response, then clears loading.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里用刚取到的推荐频道：解析、显示，结束加载和下拉刷新。
 */
class PindaoTjUpdateRunnable implements Runnable {
	final PindaoTjActivity activity;

	PindaoTjUpdateRunnable(PindaoTjActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.parseResponse(activity.response);
		activity.updateList();
		activity.loading = false;
		// Only a pull refresh sets listRefreshing, so the pull view is told it has finished only
		// in that case.
		if (activity.listRefreshing) {
			activity.listView.onRefreshComplete();
			activity.listRefreshing = false;
		}
	}
}
