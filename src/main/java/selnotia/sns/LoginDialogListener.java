/*
 * Dialog button handler that starts UserLoginActivity from the user list activity; it ignores
 * which button was pressed and passes no extras.
 */
package selnotia.sns;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.basic.UserLoginActivity;

/**
 * “请先登录帐号”的“确定”：打开登录。
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
	final UserListActivity activity;

	LoginDialogListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
