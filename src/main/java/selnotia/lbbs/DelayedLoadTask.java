/*
 * Runnable that asks the friends-posts activity to request its posts; any delay comes from whoever
 * posts it.
 */
package selnotia.lbbs;

/**
 * 稍等定位后加载第一页。
 */
class DelayedLoadTask implements Runnable {
	final LbbsFriendsPostsActivity activity;

	DelayedLoadTask(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.requestPosts();
	}
}
