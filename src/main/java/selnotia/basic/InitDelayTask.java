package selnotia.basic;

/**
 * Runs once the subclass has set its content view: hooks the title and tab bars to the
 * notify-center broadcasts.
 */
class InitDelayTask implements Runnable {
	final SelnotiaBaseActivity activity;

	InitDelayTask(SelnotiaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.registerNotifyReceiver();
	}
}
