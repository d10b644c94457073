/*
 * Calls requestMemberList on clicks on the footer status, the same call the load-more listener
 * makes.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class MemsRetryListener implements View.OnClickListener {
	final LbbsMainMemsActivity activity;

	MemsRetryListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestMemberList();
	}
}
