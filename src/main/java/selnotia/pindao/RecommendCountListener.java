/*
 * onCount stores the number and posts this object to the activity's handler, so run shows the tip
 * text on the UI thread.
 */
package selnotia.pindao;

/**
 * 推荐频道的个数（可能在后台线程报来）：转到界面线程显示可点的提示。
 */
class RecommendCountListener implements PindaoStatsUtil.CountListener, Runnable {
	final PindaoDGCActivity activity;
	int count = 0;

	RecommendCountListener(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCount(int cnt) {
		count = cnt;
		activity.handler.post(this);
	}

	@Override
	public void run() {
		activity.showTips("有" + count + "个推荐频道，点击查看");
	}
}
