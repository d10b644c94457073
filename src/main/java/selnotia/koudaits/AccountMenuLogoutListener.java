package selnotia.koudaits;

import android.view.View;

class AccountMenuLogoutListener implements View.OnClickListener {
	final AccountMenuClickListener o;

	AccountMenuLogoutListener(AccountMenuClickListener oo) {
		o = oo;
	}

	@Override
	public void onClick(View v) {
		// Calls confirmLogout; logout is not called directly here.
		o.activity.confirmLogout();
	}
}
