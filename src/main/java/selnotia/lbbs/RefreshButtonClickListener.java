/*
 * Retry handler that calls refreshData on the main activity to load its posts again.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class RefreshButtonClickListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	RefreshButtonClickListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.refreshData();
	}
}
