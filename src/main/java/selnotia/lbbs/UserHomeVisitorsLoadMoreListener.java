/*
 * Clicking load more calls requestVisitors for the next visitor page. RequestResultListener then
 * moves pageNum forward.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点“加载更多”：取下一页访客。
 */
class UserHomeVisitorsLoadMoreListener implements View.OnClickListener {
	final LbbsUserHomeVisitorsActivity activity;

	UserHomeVisitorsLoadMoreListener(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestVisitors();
	}
}
