/*
 * Shows a color picker; the chosen color sets the board's Paint to that color, fully opaque, with
 * a width of 4 dp in pixels.
 */
package com.eltevio.dgc.activity;

import android.graphics.Paint;
import android.view.View;

import com.eltevio.dgc.widget.ColorPickDialog;

/**
 * 画笔：选颜色后用不透明的细笔
 */
class PaintPenClickListener implements View.OnClickListener, ColorPickDialog.ColorPickListener {
	final FriendMsgActivity activity;

	PaintPenClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new ColorPickDialog(activity, this).show();
	}

	@Override
	public void onColorChanged(int color) {
		Paint paint = activity.paintBoard.getPaint();
		paint.setColor(color);
		// setColor also takes alpha from the color, so alpha is forced to 0xFF afterwards; this
		// also clears a brush's half opacity.
		paint.setAlpha(0xFF);
		paint.setStrokeWidth(4 * activity.getResources().getDisplayMetrics().density);
	}
}
