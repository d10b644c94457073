/*
 * Runnable that calls getNetData on the hot-visitors activity; any delay comes from whoever posts
 * it.
 */
package selnotia.lbbs;

/**
 * 延时从头刷新。
 */
class DelayedRefreshRunnable implements Runnable {
	final LbbsHotVisitorsActivity activity;

	DelayedRefreshRunnable(LbbsHotVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getNetData();
	}
}
