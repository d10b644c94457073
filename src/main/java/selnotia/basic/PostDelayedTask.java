package selnotia.basic;

class PostDelayedTask implements Runnable {
	final SelnotiaBaseActivity activity;

	PostDelayedTask(SelnotiaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.dismissProgress();
	}
}
