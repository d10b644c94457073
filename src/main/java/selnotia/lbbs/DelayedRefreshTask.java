/*
 * Runnable that calls fetchData on the main-posts activity; any delay comes from whoever posts it.
 */
package selnotia.lbbs;

/**
 * 延时从头刷新。
 */
class DelayedRefreshTask implements Runnable {
	final LbbsMainPostsActivity activity;

	DelayedRefreshTask(LbbsMainPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchData();
	}
}
