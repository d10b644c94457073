/*
 * Rotates the viewed image by 90 degrees through rotateImage; RotateLeftClickListener passes -90.
 */
package com.almefen.ui;

import android.view.View;

/** 向右转 90 度。 */
class RotateRightClickListener implements View.OnClickListener {
	final ImagePageActivity activity;

	RotateRightClickListener(ImagePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rotateImage(90);
	}
}
