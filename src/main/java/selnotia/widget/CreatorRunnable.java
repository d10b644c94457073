/*
 * Task that first shows cached posts, then requests fresh ones from the server.
 */
package selnotia.widget;

/**
 * 建好视图后先显示缓存的帖子，再向服务器要新的。
 */
class CreatorRunnable implements Runnable {
	final HuashuoMainImagePreview2 preview;

	CreatorRunnable(HuashuoMainImagePreview2 preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		// Cache first, so something is on screen while the network request runs.
		preview.getCacheInfo();
		preview.getPosts();
	}
}
