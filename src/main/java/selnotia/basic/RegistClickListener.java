/*
 * Register button: calls submitRegist, the same call RetryClickListener makes after a failed
 * attempt.
 */
package selnotia.basic;

import android.view.View;

class RegistClickListener implements View.OnClickListener {
	final UserRegistActivity activity;

	RegistClickListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitRegist();
	}
}
