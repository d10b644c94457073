/*
 * The order matters: initViews builds the list view before sortAndShow fills it, and the news
 * request comes last so its counts land on loaded items.
 */
package selnotia.pindao;

/**
 * 后台读完列表后（界面线程）：建列表视图，排序显示，再取新帖数。
 */
class InitCallback implements Runnable {
	final PindaoDGCActivity activity;

	InitCallback(PindaoDGCActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.initViews();
		activity.sortAndShow();
		activity.loadPindaoNews();
	}
}
