/*
 * Loads the next page of results for the current keyword when the footer's more button is tapped.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 搜索结果底部的“更多”：取下一页。
 */
class SearchLoadMoreListener implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	SearchLoadMoreListener(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
