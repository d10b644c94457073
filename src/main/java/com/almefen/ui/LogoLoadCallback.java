/*
 * Puts a downloaded channel icon into the ImageView given at construction.
 */
package com.almefen.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import selnotia.image.ImageCallback;

/**
 * 频道图标下载完后放进它的 ImageView。
 */
class LogoLoadCallback implements ImageCallback {
	final ImageView logo;

	LogoLoadCallback(ImageView logo) {
		this.logo = logo;
	}

	@Override
	public void onImageLoaded(Bitmap bitmap) {
		// A null bitmap leaves the view's current image in place.
		if (bitmap != null)
			logo.setImageBitmap(bitmap);
	}
}
