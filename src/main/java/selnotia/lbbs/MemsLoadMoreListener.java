/*
 * Calls requestMemberList on load-more clicks; MemsRetryListener makes the same call for footer
 * retries.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点“加载更多”：取下一页粉丝。
 */
class MemsLoadMoreListener implements View.OnClickListener {
	final LbbsMainMemsActivity activity;

	MemsLoadMoreListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestMemberList();
	}
}
