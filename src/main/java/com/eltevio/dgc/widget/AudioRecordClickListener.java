/*
 * Toggles the recorder panel, first hiding the tool, emoji, play and drawing panels.
 */
package com.eltevio.dgc.widget;

import android.view.View;

/**
 * 语音键：打开或收起录音区
 */
class AudioRecordClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	AudioRecordClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Read before anything is hidden, so a second click closes the recorder.
		boolean show = layout.recorderLayout.getVisibility() != View.VISIBLE;
		layout.hideLayouts(layout.widgetLayout, layout.emojiLayout, layout.playReLayout);
		layout.hideLayouts(layout.drawingLayout);
		layout.recorderLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
