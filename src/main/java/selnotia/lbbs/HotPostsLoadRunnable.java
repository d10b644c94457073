/*
 * When run, resets the hot-posts list and then requests posts, always in that order.
 */
package selnotia.lbbs;

/**
 * 稍等定位后加载第一页。
 */
class HotPostsLoadRunnable implements Runnable {
	final LbbsHotPostsActivity activity;

	HotPostsLoadRunnable(LbbsHotPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.resetList();
		activity.requestPosts();
	}
}
