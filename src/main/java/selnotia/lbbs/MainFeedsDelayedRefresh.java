/*
 * When run, it calls getNetData on the feeds activity and does nothing else.
 */
package selnotia.lbbs;

/**
 * 延时从头刷新。
 */
class MainFeedsDelayedRefresh implements Runnable {
	final LbbsMainFeedsActivity activity;

	MainFeedsDelayedRefresh(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getNetData();
	}
}
