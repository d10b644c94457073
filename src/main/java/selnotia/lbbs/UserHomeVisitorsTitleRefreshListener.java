/*
 * Title bar refresh: calls loadNetData, the same call made by the retry runnable and the refresh
 * button.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class UserHomeVisitorsTitleRefreshListener implements View.OnClickListener {
	final LbbsUserHomeVisitorsActivity activity;

	UserHomeVisitorsTitleRefreshListener(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNetData();
	}
}
