package selnotia.basic;

import android.view.View;

/**
 * Hides the loading and result areas until the user submits.
 */
class DelayedDismissRunnable implements Runnable {
	final UserRegistActivity activity;

	DelayedDismissRunnable(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingView.setVisibility(View.GONE);
		activity.loadResultView.setVisibility(View.GONE);
	}
}
