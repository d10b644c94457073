/*
 * Starts a recording on long press, then starts the timer and the wave animation.
 */
package com.eltevio.dgc.activity;

import android.view.View;
import android.widget.Toast;

import selnotia.audio.AudioRecorder;

/**
 * 按住说话：开始录音并计时，松手由 VoiceTouchListener 结束
 */
class ChatVoiceLongClickListener implements View.OnLongClickListener {
	final FriendMsgActivity activity;

	ChatVoiceLongClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		AudioRecorder recorder = new AudioRecorder(activity);
		recorder.createFile("chat_" + System.currentTimeMillis());
		String result = recorder.start();
		// start returns the text success, or an error text that is shown to the user.
		if (!"success".equals(result)) {
			Toast.makeText(activity, "无法录音:" + result, Toast.LENGTH_SHORT).show();
			return true;
		}
		// Stored only after a successful start, so the other listeners never see a recorder that
		// failed to start.
		activity.recorder = recorder;
		activity.recordStartTime = System.currentTimeMillis();
		activity.recordTimeLayout.setVisibility(View.VISIBLE);
		// Inner-class instance creation, so the thread is tied to this activity.
		activity.animThread = activity.new VoiceAnimThread();
		activity.animThread.start();
		// True consumes the long press, on failure too, so no ordinary click follows it.
		return true;
	}
}
