/*
 * Toggles only the emoji panel; unlike the other panel keys, it leaves the remaining panels as
 * they are.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 表情键：打开或收起表情面板
 */
class FaceClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	FaceClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		boolean show = layout.emojiLayout.getVisibility() != View.VISIBLE;
		layout.emojiLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
