/*
 * Resets the user reply posts state, then calls loadPosts, so after a refresh the list loads from
 * the start.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：从头加载。
 */
class UserReplyPostsTitleRefreshListener implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	UserReplyPostsTitleRefreshListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.loadPosts();
	}
}
