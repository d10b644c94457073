/*
 * A second runnable that also calls fetchData on the main-visitors activity, kept apart from
 * DelayedRequestTask.
 */
package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class DelayedSetupTask implements Runnable {
	final LbbsMainVisitorsActivity activity;

	DelayedSetupTask(LbbsMainVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchData();
	}
}
