/*
 * Runnable that calls fetchNetData on the user-feeds activity; any delay comes from whoever posts
 * it.
 */
package selnotia.lbbs;

/**
 * 延时从头刷新。
 */
class FeedsDelayedRefresh implements Runnable {
	final LbbsUserFeedsActivity activity;

	FeedsDelayedRefresh(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchNetData();
	}
}
