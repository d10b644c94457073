/*
 * Opens UserLoginActivity from the account dialog's switch button, for a result under request code
 * 0, using the activity held by the menu listener.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

class AccountMenuSwitchListener implements View.OnClickListener {
	final AccountMenuClickListener menuListener;

	AccountMenuSwitchListener(AccountMenuClickListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(menuListener.activity, UserLoginActivity.class);
		menuListener.activity.startActivityForResult(intent, 0);
	}
}
