/*
 * Periodic reload for the chat screen: a RELOAD message resets to the newest page and refetches
 * unless the screen is finishing; MsgListCallback posts these messages.
 */
package com.eltevio.dgc.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 聊天页的定时刷新：RELOAD 时重取最新一页消息（页面已关闭则不取）
 */
class MsgHandler extends Handler {
	static final int RELOAD = 1;
	final FriendNewMsgActivity activity;

	MsgHandler(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == RELOAD && !activity.isFinishing()) {
			activity.pageIndex = 0;
			activity.loadMessages();
		}
	}
}
