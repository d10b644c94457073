/*
 * Confirm on the login prompt opens UserLoginActivity on top of the new-post screen, which is not
 * finished and stays behind it.
 */
package selnotia.post;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/** 去登录。 */
class LoginConfirmListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	LoginConfirmListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
