/*
 * Calls fetchData when the failure view is tapped, the same call the title-bar refresh listener
 * makes.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class MainVisitorsRefreshClickListener implements View.OnClickListener {
	final LbbsMainVisitorsActivity activity;

	MainVisitorsRefreshClickListener(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchData();
	}
}
