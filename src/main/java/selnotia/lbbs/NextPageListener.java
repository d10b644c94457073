/*
 * Footer retry handler that calls loadNextPage on the user-posts activity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class NextPageListener implements View.OnClickListener {
	final LbbsUserPostsActivity activity;

	NextPageListener(LbbsUserPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNextPage();
	}
}
