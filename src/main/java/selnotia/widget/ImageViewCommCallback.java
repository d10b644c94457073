/*
 * Delivers a downloaded bitmap to an ImageViewComm only when the bitmap is non-null and the view's
 * current imgId still equals this callback's id, so a reused view never shows an outdated image.
 */
package selnotia.widget;

import android.graphics.Bitmap;

import selnotia.image.ImageCallback;

/**
 * 图片下载完成后显示到 ImageViewComm，视图已换了别的图片 id 时不再显示。
 */
class ImageViewCommCallback implements ImageCallback {
	final ImageViewComm view;
	final String imgId;

	ImageViewCommCallback(ImageViewComm view, String imgId) {
		this.view = view;
		this.imgId = imgId;
	}

	@Override
	public void onImageLoaded(Bitmap bm) {
		if (bm != null && imgId != null && imgId.equals(view.imgId))
			view.setImageBitmap(bm);
	}
}
