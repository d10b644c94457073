/*
 * Opens DFMHNewPostActivity with no extras, unlike the channel screens, which pass kind_id and
 * kind.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

import selnotia.post.DFMHNewPostActivity;

/**
 * 发新帖：打开可选频道的发帖页。
 */
class ReplyPostsNewPostClickListener implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	ReplyPostsNewPostClickListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, DFMHNewPostActivity.class));
	}
}
