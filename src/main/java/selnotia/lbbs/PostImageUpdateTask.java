/*
 * Redraws the last-posts list after an image loads, and is skipped while the adapter is still
 * null.
 */
package selnotia.lbbs;

/**
 * 帖子头像或图片加载完后重画列表。
 */
class PostImageUpdateTask implements Runnable {
	final LbbsLastPostsActivity activity;

	PostImageUpdateTask(LbbsLastPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}
}
