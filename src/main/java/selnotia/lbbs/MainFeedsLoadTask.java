/*
 * Runnable whose only step is getNetData on the feeds activity, the same as
 * MainFeedsDelayedRefresh.
 */
package selnotia.lbbs;

/**
 * 打开后稍等再加载第一页。
 */
class MainFeedsLoadTask implements Runnable {
	final LbbsMainFeedsActivity activity;

	MainFeedsLoadTask(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getNetData();
	}
}
