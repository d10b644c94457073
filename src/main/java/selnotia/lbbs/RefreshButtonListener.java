/*
 * Retry handler that clears the news data and loads it again, leaving the refreshing flag unset.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class RefreshButtonListener implements View.OnClickListener {
	final LbbsNewsActivity activity;

	RefreshButtonListener(LbbsNewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetData();
		activity.loadData();
	}
}
