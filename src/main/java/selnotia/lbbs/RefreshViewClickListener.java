/*
 * Retry handler that calls resetFeeds on the user page activity to reload its current tab.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”：重新加载当前标签页。
 */
class RefreshViewClickListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	RefreshViewClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetFeeds();
	}
}
