/*
 * When run, asks the post-list screen to load more through loadMore.
 */
package selnotia.lbbs;

/**
 * 界面建好后加载第一页。
 */
class InitRunnable implements Runnable {
	final LbbsPostListActivity activity;

	InitRunnable(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadMore();
	}
}
