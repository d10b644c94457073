/*
 * Returns to the plain pen: effects are cleared, the saved color is restored, and then the color
 * dialog opens with the layout as its listener.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 画笔：回到不透明的普通笔（恢复刷子前的颜色），再选颜色
 */
class DrawPaintClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	DrawPaintClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.clearPaintEffects();
		layout.restoreColor();
		new ColorPickDialog(layout.context, layout).show();
	}
}
