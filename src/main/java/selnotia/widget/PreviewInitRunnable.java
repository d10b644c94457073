/*
 * Runs once the cache has been read.
 */
package selnotia.widget;

/**
 * 缓存读完后在界面线程建好翻页视图，先显示缓存的帖子，再向服务器要新的。
 */
class PreviewInitRunnable implements Runnable {
	final HuashuoMainImagePreview preview;

	PreviewInitRunnable(HuashuoMainImagePreview preview) {
		this.preview = preview;
	}

	@Override
	public void run() {
		// Views must exist before the cached result is applied, and the cached posts are shown
		// before the network request goes out.
		preview.initComponents();
		preview.onResult(preview.cachedJson);
		preview.getPosts();
	}
}
