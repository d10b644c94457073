package selnotia.basic;

/**
 * Handles the save answer on the main thread.
 */
class InfoLoadRunnable implements Runnable {
	final UserAddrInfoActivity activity;

	InfoLoadRunnable(UserAddrInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.saving = false;
		activity.handleSaveResult();
	}
}
