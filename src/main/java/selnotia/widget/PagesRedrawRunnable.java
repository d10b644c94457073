/*
 * Tells the preview's pager adapter that its data changed, so the pages are rebuilt with the newly
 * downloaded image.
 */
package selnotia.widget;

/**
 * 一张图片下载完成后，让各页按新图片重建。
 */
class PagesRedrawRunnable implements Runnable {
	final HuashuoMainImagePreview.ImageLoadCallback callback;

	PagesRedrawRunnable(HuashuoMainImagePreview.ImageLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.preview().adapter.notifyDataSetChanged();
	}
}
