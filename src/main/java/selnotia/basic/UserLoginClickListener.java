/*
 * Login button listener that calls submitLogin, which does the validation and the
 * duplicate-request check.
 */
package selnotia.basic;

import android.view.View;

class UserLoginClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	UserLoginClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitLogin();
	}
}
