/*
 * Reloads the chat list when it gets RELOAD_CHATS, unless the activity is finishing.
 */
package com.eltevio.dgc.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 聊天页的定时刷新：RELOAD_CHATS 时重新取聊过天的人（页面已关闭则不取）
 */
class FriendListHandler extends Handler {
	static final int RELOAD_CHATS = 1;
	final FriendListActivity activity;

	FriendListHandler(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == RELOAD_CHATS && !activity.isFinishing()) {
			// Reset before loading so the reload starts from the first page.
			activity.friendPage = 0;
			activity.loadUserMsgs();
		}
	}
}
