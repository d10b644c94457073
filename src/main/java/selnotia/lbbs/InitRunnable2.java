package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class InitRunnable2 implements Runnable {
	final LbbsUserHomeVisitorsActivity activity;

	InitRunnable2(LbbsUserHomeVisitorsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadNetData();
	}
}
