/*
 * Hands the account dialog's logout button to the user home activity's confirmLogout, reached
 * through the menu listener.
 */
package selnotia.koudaits;

import android.view.View;

class AccountMenuLogoutListener implements View.OnClickListener {
	final AccountMenuClickListener menuListener;

	AccountMenuLogoutListener(AccountMenuClickListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void onClick(View v) {
		menuListener.activity.confirmLogout();
	}
}
