/*
 * Title bar back button: finishes the friends' posts activity, leaving it for the previous screen.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class TitleRetListener implements View.OnClickListener {
	final LbbsFriendsPostsActivity activity;

	TitleRetListener(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
