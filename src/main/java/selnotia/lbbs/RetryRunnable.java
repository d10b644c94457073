/*
 * Each run calls the post list activity's loadMore, retrying the page load.
 */
package selnotia.lbbs;

/**
 * 延时重试加载。
 */
class RetryRunnable implements Runnable {
	final LbbsPostListActivity activity;

	RetryRunnable(LbbsPostListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadMore();
	}
}
