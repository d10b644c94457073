/*
 * Calls reset before requestPosts so the request starts from the cleared list state.
 */
package selnotia.lbbs;

/**
 * 稍等定位后加载第一页。
 */
class FlagPostsLoadRunnable implements Runnable {
	final LbbsFlagPostsActivity activity;

	FlagPostsLoadRunnable(LbbsFlagPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.reset();
		activity.requestPosts();
	}
}
