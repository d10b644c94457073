package selnotia.basic;

class ProgressDelayTask implements Runnable {
	final SelnotiaBaseActivity activity;

	ProgressDelayTask(SelnotiaBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The dialog may already have been dismissed again before this runs.
		if (activity.progressDialog != null && !activity.isFinishing())
			activity.progressDialog.show();
	}
}
