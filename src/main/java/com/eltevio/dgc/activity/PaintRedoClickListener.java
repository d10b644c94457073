/*
 * Restores the last undone stroke by calling the paint board's redo when the button is tapped.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 恢复撤销的一笔
 */
class PaintRedoClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintRedoClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.paintBoard.redo();
	}
}
