package selnotia.widget;

/**
 * 图片下载完成后重画当前这一张。
 */
class GoodFriendItem implements Runnable {
	final HuashuoMainImagePreview2.PreviewImageCallback callback;

	GoodFriendItem(HuashuoMainImagePreview2.PreviewImageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.preview().getView();
	}
}
