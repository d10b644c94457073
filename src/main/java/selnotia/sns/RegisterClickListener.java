/*
 * Click handler that opens UserRegistActivity from the friends activity, with no extras and no
 * login check.
 */
package selnotia.sns;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserRegistActivity;

/**
 * 未登录提示框的“注册”。
 */
class RegisterClickListener implements View.OnClickListener {
	final DGCFriendActivity activity;

	RegisterClickListener(DGCFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserRegistActivity.class));
	}
}
