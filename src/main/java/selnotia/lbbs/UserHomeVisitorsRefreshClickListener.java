/*
 * After loading fails, the refresh button calls loadNetData to start loading the visitor list
 * again.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class UserHomeVisitorsRefreshClickListener implements View.OnClickListener {
	final LbbsUserHomeVisitorsActivity activity;

	UserHomeVisitorsRefreshClickListener(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNetData();
	}
}
