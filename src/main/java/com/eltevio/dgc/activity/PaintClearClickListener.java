/*
 * Erases the paint board through its clear method when the clear button is tapped.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 清空涂鸦
 */
class PaintClearClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintClearClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.paintBoard.clear();
	}
}
