/*
 * Sends title-bar clicks to refreshData, the same method the manager and link-delete listeners
 * call after a success.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：重新加载当前标签页。
 */
class MainTitleRefreshListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	MainTitleRefreshListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refreshData();
	}
}
