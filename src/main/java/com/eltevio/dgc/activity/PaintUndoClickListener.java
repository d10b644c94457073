/*
 * Removes the last stroke by calling the paint board's undo when the undo button is tapped.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 撤销最后一笔
 */
class PaintUndoClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintUndoClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.paintBoard.undo();
	}
}
