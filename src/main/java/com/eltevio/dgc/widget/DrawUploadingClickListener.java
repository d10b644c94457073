/*
 * Hands the click to the layout's uploadPaintBoard; nothing else happens here.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 上传画板上的图
 */
class DrawUploadingClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	DrawUploadingClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.uploadPaintBoard();
	}
}
