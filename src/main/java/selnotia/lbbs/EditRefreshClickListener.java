/*
 * Retry after a failed load, which clears loadStarted before calling loadInfo, the same reset the
 * title-bar refresh performs.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class EditRefreshClickListener implements View.OnClickListener {
	final LbbsEditActivity activity;

	EditRefreshClickListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadStarted = false;
		activity.loadInfo();
	}
}
