/*
 * resetState runs first so that loadPosts starts from the cleared state; with the order reversed,
 * loading would begin with the old state.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * “参与的话题”就是本页：从头重新加载。
 */
class MyReplyClickListener implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	MyReplyClickListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetState();
		activity.loadPosts();
	}
}
