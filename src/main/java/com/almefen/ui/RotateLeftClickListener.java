/*
 * Rotates the viewed image by -90 degrees through rotateImage; RotateRightClickListener passes 90.
 */
package com.almefen.ui;

import android.view.View;

/** 向左转 90 度。 */
class RotateLeftClickListener implements View.OnClickListener {
	final ImagePageActivity activity;

	RotateLeftClickListener(ImagePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.rotateImage(-90);
	}
}
