/*
 * Opens UserInfoActivity from the account dialog's edit button, for a result under request code 3,
 * using the activity held by the menu listener.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserInfoActivity;

class AccountMenuEditListener implements View.OnClickListener {
	final AccountMenuClickListener menuListener;

	AccountMenuEditListener(AccountMenuClickListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(menuListener.activity, UserInfoActivity.class);
		menuListener.activity.startActivityForResult(intent, 3);
	}
}
