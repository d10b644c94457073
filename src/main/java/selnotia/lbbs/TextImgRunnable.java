/*
 * Clears textImgShown, then refreshes the visible images on the user feeds activity, so only rows
 * on screen show their images.
 */
package selnotia.lbbs;

/**
 * 滚动停下后只显示可见行附近的图片。
 */
class TextImgRunnable implements Runnable {
	final LbbsUserFeedsActivity activity;

	TextImgRunnable(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.textImgShown = false;
		activity.updateVisibleImages();
	}
}
