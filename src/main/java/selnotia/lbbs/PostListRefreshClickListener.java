/*
 * Retry handler that resets the post list state and loads again, without setting the refreshing
 * flag.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”：从头加载。
 */
class PostListRefreshClickListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	PostListRefreshClickListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.loadMore();
	}
}
