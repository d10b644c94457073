/*
 * Starts the login activity from the settings activity on each click; the intent carries no
 * extras.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class OpenLoginClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	OpenLoginClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent login = new Intent(activity, UserLoginActivity.class);
		activity.startActivity(login);
	}
}
