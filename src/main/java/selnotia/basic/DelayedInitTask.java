package selnotia.basic;

/**
 * Runs shortly after start: reads the location sent with the registration, then clears the
 * status areas.
 */
class DelayedInitTask implements Runnable {
	final UserRegistActivity activity;

	DelayedInitTask(UserRegistActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadGpsLocation();
		activity.handler.post(activity.dismissRunnable);
	}
}
