/*
 * Calls fetchData for the title-bar refresh; footer retries go through requestPage instead.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class MainVisitorsTitleRefreshListener implements View.OnClickListener {
	final LbbsMainVisitorsActivity activity;

	MainVisitorsTitleRefreshListener(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchData();
	}
}
