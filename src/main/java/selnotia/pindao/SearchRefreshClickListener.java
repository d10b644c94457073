/*
 * After a failed search, calls loadMore again without clearing, so the results loaded so far stay.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 搜索失败后点刷新：再取一次。
 */
class SearchRefreshClickListener implements View.OnClickListener {
	final DGCPindaoSearchActivity activity;

	SearchRefreshClickListener(DGCPindaoSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
