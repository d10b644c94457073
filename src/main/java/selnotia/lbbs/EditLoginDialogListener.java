/*
 * Dialog button handler that opens the login screen and finishes the edit activity, so backing out
 * of login does not land on this edit page.
 */
package selnotia.lbbs;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.basic.UserLoginActivity;

/**
 * 未登录提示的“确定”：去登录，离开编辑页。
 */
class EditLoginDialogListener implements DialogInterface.OnClickListener {
	final LbbsEditActivity activity;

	EditLoginDialogListener(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
		activity.finish();
	}
}
