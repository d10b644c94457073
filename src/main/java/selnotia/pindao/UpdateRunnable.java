/*
 * Hides loading, parses and shows the member result, then clears loading.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里用刚取到的道友：解析、显示，结束加载和下拉刷新。
 */
class UpdateRunnable implements Runnable {
	final PindaoMemsActivity activity;

	UpdateRunnable(PindaoMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.parseResult();
		activity.showResult();
		activity.loading = false;
		// Ends the pull animation only for loads that a pull refresh started.
		if (activity.refreshing) {
			activity.listView.onRefreshComplete();
			activity.refreshing = false;
		}
	}
}
