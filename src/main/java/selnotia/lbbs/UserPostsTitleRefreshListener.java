/*
 * Clears the user posts state, then loads the next page, which after the reset is the first page.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：从头加载。
 */
class UserPostsTitleRefreshListener implements View.OnClickListener {
	final LbbsUserPostsActivity activity;

	UserPostsTitleRefreshListener(LbbsUserPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.loadNextPage();
	}
}
