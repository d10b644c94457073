/*
 * Footer retry calls loadMore again for the page that failed and leaves earlier results in place.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 搜索结果底部的重试：再取这一页。
 */
class SearchRetryClickListener implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	SearchRetryClickListener(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
