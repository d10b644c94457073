/*
 * When a logo downloads, sets it as the logo view's background through ImageDrawable, then
 * forwards the bitmap to the layout's logoCallback if one is set; a null bitmap changes nothing.
 */
package selnotia.widget;

import android.graphics.Bitmap;

import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;

/**
 * 店铺图标下载完成：显示出来，并通知设置了的回调。
 */
class LogoLoadListener implements ImageCallback {
	final ShopInfoLayout layout;

	LogoLoadListener(ShopInfoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onImageLoaded(Bitmap bm) {
		if (bm == null)
			return;
		layout.logoView.setBackgroundDrawable(new ImageDrawable(bm));
		if (layout.logoCallback != null)
			layout.logoCallback.onLogoLoaded(bm);
	}
}
