/*
 * Calls loadNetData when the failure view is tapped, the same call the title-bar refresh makes.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class MemsRefreshClickListener implements View.OnClickListener {
	final LbbsMainMemsActivity activity;

	MemsRefreshClickListener(LbbsMainMemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNetData();
	}
}
