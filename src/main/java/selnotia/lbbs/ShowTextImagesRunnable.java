/*
 * Clears showTextImages, then refreshes the visible rows, so images are shown only around the rows
 * now on screen.
 */
package selnotia.lbbs;

/**
 * 滚动停下后只显示可见行附近的图片。
 */
class ShowTextImagesRunnable implements Runnable {
	final LbbsMainActivity activity;

	ShowTextImagesRunnable(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showTextImages = false;
		activity.updateVisibleItems();
	}
}
