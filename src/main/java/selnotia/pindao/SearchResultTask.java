/*
 * Runs on the UI thread. It hides loading, appends the stored response's results, refreshes the
 * view, and clears isLoading.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里用刚取到的搜索结果：追加、显示，结束加载。
 */
class SearchResultTask implements Runnable {
	final DGCPindaoSearchActivity activity;

	SearchResultTask(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.appendKinds(activity.response);
		activity.updateView();
		activity.isLoading = false;
	}
}
