/*
 * A click listener that starts UserLoginActivity with startActivity, not for a result, so no login
 * outcome comes back through this listener.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserLoginActivity;

/**
 * “建议您先登录”里点确定：打开登录页。
 */
class ConfirmListener implements View.OnClickListener {
	final DGCPindaoJiaActivity activity;

	ConfirmListener(DGCPindaoJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserLoginActivity.class));
	}
}
