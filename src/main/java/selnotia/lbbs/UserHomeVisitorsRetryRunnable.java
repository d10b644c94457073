/*
 * Each run calls loadNetData, reloading the visitor list from the start.
 */
package selnotia.lbbs;

/**
 * 延时从头重新加载。
 */
class UserHomeVisitorsRetryRunnable implements Runnable {
	final LbbsUserHomeVisitorsActivity activity;

	UserHomeVisitorsRetryRunnable(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNetData();
	}
}
