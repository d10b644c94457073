package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserInfoActivity;

class AccountMenuEditListener implements View.OnClickListener {
	final AccountMenuClickListener o;

	AccountMenuEditListener(AccountMenuClickListener oo) {
		o = oo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(o.activity, UserInfoActivity.class);
		// Request code 3 tags the result coming back from the user info screen.
		o.activity.startActivityForResult(intent, 3);
	}
}
