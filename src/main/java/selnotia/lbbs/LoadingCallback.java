/*
 * Dismisses the progress dialog first, then calls requestPosts on the same activity; the listener
 * keeps nothing besides that reference.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点加载框或底部的失败状态：关掉加载框，重试这一页。
 */
class LoadingCallback implements View.OnClickListener {
	final LbbsFriendsPostsActivity activity;

	LoadingCallback(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.progressDialog.dismiss();
		activity.requestPosts();
	}
}
