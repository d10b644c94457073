/*
 * Click handler that opens UserLoginActivity from the friends activity; it passes no extras and
 * does not check login state first.
 */
package selnotia.sns;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/**
 * 未登录提示框的“登录”。
 */
class LoginClickListener implements View.OnClickListener {
	final DGCFriendActivity activity;

	LoginClickListener(DGCFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
