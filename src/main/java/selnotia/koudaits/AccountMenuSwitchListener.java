package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class AccountMenuSwitchListener implements View.OnClickListener {
	final AccountMenuClickListener o;

	AccountMenuSwitchListener(AccountMenuClickListener oo) {
		o = oo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(o.activity, UserLoginActivity.class);
		// Request code 0 tags the result of the login screen opened to switch accounts.
		o.activity.startActivityForResult(intent, 0);
	}
}
