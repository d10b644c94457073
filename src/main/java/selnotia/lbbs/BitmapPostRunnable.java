/*
 * Calls notifyDataSetChanged on the post adapter, and skips the call while the adapter does not
 * exist.
 */
package selnotia.lbbs;

/**
 * 帖子头像或图片加载完后重画列表。
 */
class BitmapPostRunnable implements Runnable {
	final LbbsFriendsPostsActivity activity;

	BitmapPostRunnable(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.postAdapter != null)
			activity.postAdapter.notifyDataSetChanged();
	}
}
