/*
 * Cancel on the login prompt only finishes the new-post activity and clears or saves nothing.
 */
package selnotia.post;

import android.view.View;

/** 不登录就离开发帖界面。 */
class LoginCancelListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	LoginCancelListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
