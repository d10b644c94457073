/*
 * Sends each click straight to requestPage on the visitors activity; the listener keeps no state
 * of its own.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点“加载更多”：取下一页访客。
 */
class LoadMoreListener implements View.OnClickListener {
	final LbbsMainVisitorsActivity activity;

	LoadMoreListener(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestPage();
	}
}
