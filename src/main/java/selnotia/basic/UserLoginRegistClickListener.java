package selnotia.basic;

import android.content.Intent;
import android.view.View;

/**
 * Opens the register screen; a successful registration also ends the login (request code 1).
 */
class UserLoginRegistClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	UserLoginRegistClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, UserRegistActivity.class), 1);
	}
}
