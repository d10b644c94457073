/*
 * Click handler that opens the post list's share choice through showShareDialog.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 分享：选择传送门分享或跨应用分享。
 */
class PostListShareClickListener implements View.OnClickListener {
	final LbbsPostListActivity activity;

	PostListShareClickListener(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showShareDialog();
	}
}
