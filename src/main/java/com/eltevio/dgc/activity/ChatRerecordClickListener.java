/*
 * Throws away the last recording and returns to the recording area.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import java.io.File;

/**
 * 不要刚录的语音，回到录音区重录
 */
class ChatRerecordClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	ChatRerecordClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.recorder != null && activity.recorder.filePath != null) {
			new File(activity.recorder.filePath).delete();
		}
		// Clearing recorder makes the send and playback listeners treat the recording as gone.
		activity.recorder = null;
		activity.playRecordLayout.setVisibility(View.GONE);
		activity.recorderLayout.setVisibility(View.VISIBLE);
	}
}
