/*
 * Opens LbbsUserPostsActivity for the same user, passing uid and name under the same keys; nothing
 * here finishes the current screen.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.view.View;

/**
 * “发起的话题”：打开同一个用户的帖子列表。
 */
class MyPostClickListener implements View.OnClickListener {
	final LbbsUserReplyPostsActivity activity;

	MyPostClickListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, LbbsUserPostsActivity.class);
		intent.putExtra("uid", activity.uid);
		intent.putExtra("name", activity.name);
		activity.startActivity(intent);
	}
}
