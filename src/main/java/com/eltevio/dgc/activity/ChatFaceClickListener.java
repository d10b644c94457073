/*
 * Toggles the emoji panel.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 表情键：打开或收起表情面板
 */
class ChatFaceClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	ChatFaceClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean show = activity.emojiLayout.getVisibility() != View.VISIBLE;
		// Unlike the other panel toggles, it leaves the remaining panels as they are.
		activity.emojiLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
