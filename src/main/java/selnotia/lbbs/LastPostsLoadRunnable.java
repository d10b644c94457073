/*
 * When run, resets the latest-posts screen and then requests posts, always in that order.
 */
package selnotia.lbbs;

/**
 * 稍等定位后加载第一页。
 */
class LastPostsLoadRunnable implements Runnable {
	final LbbsLastPostsActivity activity;

	LastPostsLoadRunnable(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.reset();
		activity.requestPosts();
	}
}
