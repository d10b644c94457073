/*
 * Runnable that makes the first fetchNetData call on the user-feeds activity.
 */
package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class FeedsInitRunnable implements Runnable {
	final LbbsUserFeedsActivity activity;

	FeedsInitRunnable(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchNetData();
	}
}
