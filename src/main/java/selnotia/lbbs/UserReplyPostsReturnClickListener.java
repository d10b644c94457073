/*
 * Title bar back button: finishes the user reply posts activity, leaving it for the previous
 * screen.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class UserReplyPostsReturnClickListener implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	UserReplyPostsReturnClickListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
