/*
 * Background task that only calls the preview's getCacheInfo to load cached recommended posts.
 */
package selnotia.widget;

/**
 * 后台读出上次缓存的推荐帖子。
 */
class CachedPostsLoader implements Runnable {
	final HuashuoMainImagePreview preview;

	CachedPostsLoader(HuashuoMainImagePreview preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		preview.getCacheInfo();
	}
}
