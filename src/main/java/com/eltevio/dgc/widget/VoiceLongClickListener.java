/*
 * Starts a recording on long press. It creates a new recorder writing to a file named from the
 * current time. On success it stores the recorder on the layout, shows the timer row and starts
 * the layout's timer thread.
 */
package com.eltevio.dgc.widget;

import android.view.View;
import android.widget.Toast;

import selnotia.audio.AudioRecorder;

/**
 * 按住说话：开始录音并计时，松手由 VoiceTouchListener 结束
 */
class VoiceLongClickListener implements View.OnLongClickListener {
	final WidgetGroupLinearLayout2 layout;

	VoiceLongClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public boolean onLongClick(View v) {
		AudioRecorder recorder = new AudioRecorder(layout.context);
		recorder.createFile("voice_" + System.currentTimeMillis());
		String result = recorder.start();
		// start returns "success" or an error text. On failure layout.recorder is not assigned, so
		// VoiceTouchListener ignores the release.
		if (!"success".equals(result)) {
			Toast.makeText(layout.context, "无法录音:" + result, Toast.LENGTH_SHORT).show();
			return true;
		}
		layout.recorder = recorder;
		layout.recordTimeLayout.setVisibility(View.VISIBLE);
		layout.recordThread = layout.new RecordTimerThread();
		layout.recordThread.start();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
