/*
 * Shows the loading dialog and refetches page 0; MsgListCallback dismisses the dialog on both
 * success and failure.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 标题栏的刷新：重取最新一页消息
 */
class MsgRefreshClickListener implements View.OnClickListener {
	final FriendNewMsgActivity activity;

	MsgRefreshClickListener(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingDialog.show();
		activity.pageIndex = 0;
		activity.loadMessages();
	}
}
