/*
 * Asks the activity for the next page of recommended channels when the footer's more button is
 * tapped.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 推荐频道底部的“更多”：取下一页。
 */
class PindaoTjLoadMoreListener implements View.OnClickListener {
	final PindaoTjActivity activity;

	PindaoTjLoadMoreListener(PindaoTjActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadPage();
	}
}
