/*
 * Runnable that asks LbsBbsActivity for its next page of posts when run.
 */
package selnotia.lbbs;

/**
 * 稍等定位后加载第一页。
 */
class LbsBbsStartLoader implements Runnable {
	final LbsBbsActivity activity;

	LbsBbsStartLoader(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNextPage();
	}
}
