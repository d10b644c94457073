/*
 * Click handler on PindaoActivity's tips view; any click starts UserLoginActivity with an explicit
 * Intent from that activity.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/**
 * 点“您尚未登录”的提示：打开登录页。
 */
class LoginTipsListener implements View.OnClickListener {
	final PindaoActivity activity;

	LoginTipsListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
