/*
 * Asks the main activity to notify its adapter, so that loaded images get redrawn.
 */
package selnotia.lbbs;

/**
 * 帖子头像或图片加载完后重画列表。
 */
class PostImageRunnable implements Runnable {
	final LbbsMainActivity activity;

	PostImageRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.notifyAdapter();
	}
}
