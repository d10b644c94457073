/*
 * After an image download, redraws the preview's current post through the callback's preview
 * reference.
 */
package selnotia.widget;

/**
 * 图片下载完成后重画当前这一张。
 */
class Preview2RedrawRunnable implements Runnable {
	final HuashuoMainImagePreview2.PreviewImageCallback callback;

	Preview2RedrawRunnable(HuashuoMainImagePreview2.PreviewImageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.preview().showCurrentPost();
	}
}
