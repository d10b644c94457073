/*
 * Toggles the drawing board and closes the recording, emoji and playback panels.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 涂鸦键：打开或收起画板
 */
class DrawPanelClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	DrawPanelClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean show = activity.drawLayout.getVisibility() != View.VISIBLE;
		// The tools panel is not in this list, so it keeps its state.
		activity.hideLayouts(activity.recorderLayout, activity.emojiLayout, activity.playRecordLayout);
		activity.drawLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
