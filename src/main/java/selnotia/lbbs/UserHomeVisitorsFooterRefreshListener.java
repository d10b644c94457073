/*
 * After a failed page, clicking the footer status calls requestVisitors to request that visitor
 * page again.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class UserHomeVisitorsFooterRefreshListener implements View.OnClickListener {
	final LbbsUserHomeVisitorsActivity activity;

	UserHomeVisitorsFooterRefreshListener(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestVisitors();
	}
}
