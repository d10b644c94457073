/*
 * Title-bar refresh handler that calls getNetData on the hot-visitors activity to fetch its data
 * again.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class PageReloadListener implements View.OnClickListener {
	final LbbsHotVisitorsActivity activity;

	PageReloadListener(LbbsHotVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.getNetData();
	}
}
