/*
 * Dialog button handler on the channel-creation page. It ignores which button was pressed and
 * always starts UserLoginActivity with an explicit Intent from that page.
 */
package selnotia.pindao;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.basic.UserLoginActivity;

/**
 * “请先登录帐号”里点确定：打开登录页。
 */
class LoginDialogOkListener implements DialogInterface.OnClickListener {
	final PindaoHuashuoCreatorActivity activity;

	LoginDialogOkListener(PindaoHuashuoCreatorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
