/*
 * Calls loadNetData to load the first page of visitors once the views are built.
 */
package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class UserHomeVisitorsInitRunnable implements Runnable {
	final LbbsUserHomeVisitorsActivity activity;

	UserHomeVisitorsInitRunnable(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNetData();
	}
}
