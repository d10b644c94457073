package selnotia.basic;

import android.view.View;

/**
 * Sends the registration again after a failure.
 */
class RetryClickListener implements View.OnClickListener {
	final UserRegistActivity activity;

	RetryClickListener(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitRegist();
	}
}
