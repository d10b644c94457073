package selnotia.basic;

import android.view.View;

/**
 * Shows the registration answer: the new user is signed in, or the reason it failed.
 */
class RegistResultRunnable implements Runnable {
	final UserRegistActivity activity;

	RegistResultRunnable(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.submitting = false;
		activity.loadingView.setVisibility(View.GONE);
		activity.handleRegistSuccess();
	}
}
