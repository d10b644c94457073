/*
 * Each run calls refreshData on the main activity, reloading the current tab.
 */
package selnotia.lbbs;

/**
 * 延时重新加载当前标签页。
 */
class ScheduleRefreshRunnable implements Runnable {
	final LbbsMainActivity activity;

	ScheduleRefreshRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshData();
	}
}
