package selnotia.basic;

/**
 * Handles the save answer on the main thread.
 */
class SaveResultRunnable implements Runnable {
	final UserAddrInfoActivity activity;

	SaveResultRunnable(UserAddrInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.saving = false;
		activity.handleSaveResult();
	}
}
