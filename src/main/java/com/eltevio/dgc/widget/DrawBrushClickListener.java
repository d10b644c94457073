/*
 * Switches the shared paint to the brush. saveColor runs first so that DrawPaintClickListener can
 * restore the color later.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 刷子：记下当前颜色，换成半透明叠画
 */
class DrawBrushClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	DrawBrushClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.saveColor();
		layout.paint.setXfermode(layout.xfermode);
		// 0x80 is 128 out of 255, about half opaque.
		layout.paint.setAlpha(0x80);
	}
}
