package selnotia.lbbs;

/**
 * 延时从头重新加载。
 */
class RetryRunnable2 implements Runnable {
	final LbbsUserHomeVisitorsActivity activity;

	RetryRunnable2(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNetData();
	}
}
