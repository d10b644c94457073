/*
 * Loads the current page of recommended channels again after a failure, without resetting the
 * list.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 取推荐频道失败后点重试：再取这一页。
 */
class PindaoTjRefreshClickListener implements View.OnClickListener {
	final PindaoTjActivity activity;

	PindaoTjRefreshClickListener(PindaoTjActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadPage();
	}
}
