/*
 * Redraws the flag-post list after an image loads, doing nothing while postAdapter does not exist
 * yet.
 */
package selnotia.lbbs;

/**
 * 帖子头像或图片加载完后重画列表。
 */
class FlagImageRunnable implements Runnable {
	final LbbsFlagPostsActivity activity;

	FlagImageRunnable(LbbsFlagPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.postAdapter != null)
			activity.postAdapter.notifyDataSetChanged();
	}
}
