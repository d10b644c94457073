/*
 * Clicking load more calls requestVisitors on the hot visitors activity to fetch the next page of
 * active users.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点“加载更多”：取下一页活跃用户。
 */
class VisitorsLoadMoreListener implements View.OnClickListener {
	final LbbsHotVisitorsActivity activity;

	VisitorsLoadMoreListener(LbbsHotVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestVisitors();
	}
}
