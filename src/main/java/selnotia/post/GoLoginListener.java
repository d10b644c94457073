/*
 * Opens UserLoginActivity from the login prompt. The attention screen is not finished, so going
 * back returns the user to it.
 */
package selnotia.post;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/**
 * “建议您先登录”里点确定：打开登录页。
 */
class GoLoginListener implements View.OnClickListener {
	final DFMHPindaoJiaAttentionActivity activity;

	GoLoginListener(DFMHPindaoJiaAttentionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
