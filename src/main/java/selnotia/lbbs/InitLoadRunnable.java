/*
 * When run, reloads the channel screen's data through refreshData.
 */
package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class InitLoadRunnable implements Runnable {
	final LbbsMainActivity activity;

	InitLoadRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshData();
	}
}
