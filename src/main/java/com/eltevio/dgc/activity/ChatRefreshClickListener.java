/*
 * Shows the loading area and asks FriendMsgActivity to load the chat history again.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 重新取聊天记录
 */
class ChatRefreshClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	ChatRefreshClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Shown before the reload; ChatMessagesCallback hides it on success.
		activity.loadingLayout.setVisibility(View.VISIBLE);
		activity.reloadMessages();
	}
}
