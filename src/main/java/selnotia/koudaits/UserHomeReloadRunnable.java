/*
 * Calls updateUserView on the user home activity, the same work as UserHomeDataRunnable.
 */
package selnotia.koudaits;

class UserHomeReloadRunnable implements Runnable {
	final DGCUserHomeActivity activity;

	UserHomeReloadRunnable(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void run() {
		activity.updateUserView();
	}
}
