/*
 * Erases every stroke, together with the redo history, through PaintBoardView.clear.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 清空画板
 */
class DrawClearClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	DrawClearClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.paintBoard.clear();
	}
}
