/*
 * On release or cancel of the voice key during a recording, stops the recorder, keeps the elapsed
 * time, stops the animation, and swaps the recording panels for the playback panel.
 */
package com.eltevio.dgc.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 松开语音键：正在录音时停止，显示试听和重录
 */
class VoiceTouchListener implements View.OnTouchListener {
	final FriendMsgActivity activity;

	VoiceTouchListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// A non-null animThread marks a recording in progress; clearing it below makes a second up
		// or cancel event do nothing.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && activity.animThread != null) {
			activity.recorder.cancel();
			activity.recordLength = System.currentTimeMillis() - activity.recordStartTime;
			activity.animThread.halt();
			activity.animThread = null;
			activity.recordTimeLayout.setVisibility(View.GONE);
			activity.recorderLayout.setVisibility(View.GONE);
			activity.playRecordLayout.setVisibility(View.VISIBLE);
		}
		// Returning false leaves the event unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
}
