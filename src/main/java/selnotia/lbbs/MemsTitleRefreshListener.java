/*
 * Calls loadNetData for the title-bar refresh, the same call as the failure-view refresh and the
 * delayed tasks.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class MemsTitleRefreshListener implements View.OnClickListener {
	final LbbsMainMemsActivity activity;

	MemsTitleRefreshListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNetData();
	}
}
