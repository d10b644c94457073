/*
 * Switches the paint board's shared Paint to a brush with alpha 0x80, about half opacity, and a
 * width of 12 dp in pixels, keeping the current color.
 */
package com.eltevio.dgc.activity;

import android.graphics.Paint;
import android.view.View;

/**
 * 刷子：半透明的粗笔
 */
class PaintBrushClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintBrushClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Paint paint = activity.paintBoard.getPaint();
		paint.setAlpha(0x80);
		paint.setStrokeWidth(12 * activity.getResources().getDisplayMetrics().density);
	}
}
