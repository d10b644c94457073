/*
 * Click handler that calls sendFriendRequest with the fixed argument 2.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加为朋友。
 */
class GoodFriendClickListener implements View.OnClickListener {
	final LbbsUserPageActivity activity;

	GoodFriendClickListener(LbbsUserPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendFriendRequest(2);
	}
}
