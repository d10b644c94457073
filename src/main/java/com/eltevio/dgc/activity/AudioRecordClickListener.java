/*
 * Toggles the recording area and closes the tools, emoji, drawing and playback panels.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 语音键：打开或收起录音区
 */
class AudioRecordClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	AudioRecordClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Visible means this click closes the area; any other state opens it.
		boolean show = activity.recorderLayout.getVisibility() != View.VISIBLE;
		activity.hideLayouts(activity.widgetLayout, activity.emojiLayout, activity.drawLayout, activity.playRecordLayout);
		activity.recorderLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
