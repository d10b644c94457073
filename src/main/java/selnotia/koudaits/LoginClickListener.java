/*
 * Opens UserLoginActivity from the main activity with plain startActivity, so, unlike the account
 * menu's switch button, no result comes back.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class LoginClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(intent);
	}

	final DGCMainActivity activity;

	LoginClickListener(final DGCMainActivity a) {
		activity = a;
	}
}
