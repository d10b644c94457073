/*
 * Click handler that calls loadInfo on its LbbsViewActivity again, so a failed load can be
 * retried.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class LbbsViewRefreshClickListener implements View.OnClickListener {
	final LbbsViewActivity activity;

	LbbsViewRefreshClickListener(LbbsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadInfo();
	}
}
