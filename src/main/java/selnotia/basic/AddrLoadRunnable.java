/*
 * Clears the activity's loading flag, then redraws its address list from the last reply.
 */
package selnotia.basic;

class AddrLoadRunnable implements Runnable {
	final UserAddrListActivity activity;

	AddrLoadRunnable(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loading = false;
		activity.showAddresses();
	}
}
