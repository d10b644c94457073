/*
 * Turns showTextImgs off, then asks the main-feeds screen to update image visibility with that
 * flag cleared.
 */
package selnotia.lbbs;

/**
 * 滚动停下后只显示可见行附近的图片。
 */
class ImageToggleTask implements Runnable {
	final LbbsMainFeedsActivity activity;

	ImageToggleTask(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showTextImgs = false;
		activity.updateImageVisibility();
	}
}
