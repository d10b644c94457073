/*
 * Retry handler that calls loadPosts again on the replied-posts activity, without resetting its
 * state.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class ReplyPostsRetryClickListener implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	ReplyPostsRetryClickListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadPosts();
	}
}
