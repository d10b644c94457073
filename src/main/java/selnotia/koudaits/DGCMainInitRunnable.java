/*
 * Runs the main activity's initViews and then refreshLoginState, in that order.
 */
package selnotia.koudaits;

class DGCMainInitRunnable implements Runnable {
	final DGCMainActivity activity;

	DGCMainInitRunnable(final DGCMainActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.initViews();

		activity.refreshLoginState();
	}
}
