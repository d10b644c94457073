/*
 * A retry calls requestList again on the held page, so it goes through the same request path as
 * the first load.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 取生活频道失败后点刷新：再取一次。
 */
class LifePdRefreshClickListener implements View.OnClickListener {
	final DGCPindaoLifePdActivity activity;

	LifePdRefreshClickListener(DGCPindaoLifePdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestList();
	}
}
