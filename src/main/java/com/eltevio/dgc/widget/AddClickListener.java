/*
 * Toggles the tool panel and first hides the recorder, emoji, play and drawing panels, so the tool
 * panel opens alone.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * “+”键：打开或收起表情、图片、拍照等工具
 */
class AddClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	AddClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Decided from the panel's state at click time: if it is visible now, the click closes it.
		boolean show = layout.widgetLayout.getVisibility() != View.VISIBLE;
		layout.hideLayouts(layout.recorderLayout, layout.emojiLayout, layout.playReLayout);
		layout.hideLayouts(layout.drawingLayout);
		layout.widgetLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
