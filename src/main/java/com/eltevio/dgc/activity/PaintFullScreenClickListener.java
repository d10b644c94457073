/*
 * Opens a full-screen paint dialog with the chat screen as its listener, so the dialog's result is
 * delivered back to that screen.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.net.android.widget.PaintBoardDialog;

/**
 * 全屏涂鸦：在对话框里画，发送后的图片由 onPaintResult 作为消息发出
 */
class PaintFullScreenClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintFullScreenClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PaintBoardDialog dialog = PaintBoardDialog.create(activity);
		dialog.setListener(activity);
		dialog.show();
	}
}
