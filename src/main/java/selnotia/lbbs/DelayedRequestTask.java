/*
 * Runnable that calls fetchData on the main-visitors activity; any delay comes from whoever posts
 * it.
 */
package selnotia.lbbs;

/**
 * 延时从头刷新。
 */
class DelayedRequestTask implements Runnable {
	final LbbsMainVisitorsActivity activity;

	DelayedRequestTask(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchData();
	}
}
