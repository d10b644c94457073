/*
 * Discards the just-recorded clip and switches from the playback panel back to the recorder panel.
 */
package com.eltevio.dgc.widget;

import android.view.View;

import java.io.File;

/**
 * 不要刚录的语音，回到录音区重录
 */
class RerecordingClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	RerecordingClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// The path is cleared after the delete so the layout no longer points at a removed file.
		// With no pending clip, only the panels switch.
		if (layout.pendingPath != null) {
			new File(layout.pendingPath).delete();
			layout.pendingPath = null;
		}
		layout.playReLayout.setVisibility(View.GONE);
		layout.recorderLayout.setVisibility(View.VISIBLE);
	}
}
