/*
 * Title bar refresh on the user page: calls resetFeeds, which reloads the current tab.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：重新加载当前标签页。
 */
class UserPageTitleRefreshListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	UserPageTitleRefreshListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetFeeds();
	}
}
