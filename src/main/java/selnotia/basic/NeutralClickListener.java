/*
 * Starts UserLoginActivity and finishes the address list, so pressing back on the login screen
 * does not return to the list.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "登录" of the not-logged-in dialog.
 */
class NeutralClickListener implements DialogInterface.OnClickListener {
	final UserAddrListActivity activity;

	NeutralClickListener(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
		activity.finish();
	}
}
