/*
 * Checks app news, then calls fetchUserInfo only when checkLoginPhone returns true.
 */
package selnotia.koudaits;

class UserHomeInitRunnable implements Runnable {
	final DGCUserHomeActivity activity;

	UserHomeInitRunnable(final DGCUserHomeActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.checkAppNews();

		if (activity.checkLoginPhone()) {
			activity.fetchUserInfo();
		}
	}
}
