/*
 * Ends a recording when the finger lifts or the gesture is cancelled. It keeps the file path as
 * pending, stops the timer thread and swaps to the listen/re-record panel.
 */
package com.eltevio.dgc.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 松开语音键：正在录音时停止，录好的文件记在 pendingPath，显示试听和重录
 */
class VoiceTouchListener implements View.OnTouchListener {
	final WidgetGroupLinearLayout2 layout;

	VoiceTouchListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// The non-null recorder check makes releases with no recording in progress do nothing,
		// including releases after a failed start.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && layout.recorder != null) {
			layout.recorder.cancel();
			// filePath is read before recorder is nulled, because the recorder is the only link to
			// the recorded file.
			layout.pendingPath = layout.recorder.filePath;
			layout.recorder = null;
			layout.recordThread.stopRunning();
			layout.recordTimeLayout.setVisibility(View.GONE);
			layout.recorderLayout.setVisibility(View.GONE);
			layout.playReLayout.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the event to the view, so its long-click detection still sees the
		// press.
		return false;
	}
}
