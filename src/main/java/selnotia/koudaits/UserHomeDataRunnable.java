/*
 * Refreshes the user home screen by calling updateUserView when run.
 */
package selnotia.koudaits;

class UserHomeDataRunnable implements Runnable {
	final DGCUserHomeActivity activity;

	UserHomeDataRunnable(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void run() {
		activity.updateUserView();
	}
}
