/*
 * Forwards the send button tap to the chat screen's sendMessage, with no checks of its own.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 发送输入区里的文字、图片和语音
 */
class MsgSendClickListener implements View.OnClickListener {
	final FriendNewMsgActivity activity;

	MsgSendClickListener(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sendMessage();
	}
}
