/*
 * Pull-down increments pageIndex to fetch the next older page; pull-up resets to page 0, the
 * newest, and reloads through the chat screen's loadMessages.
 */
package com.eltevio.dgc.activity;

import com.ixmerel.tools.widget.listview.XListView;

/**
 * 消息列表：下拉取更早的一页，上拉回到最新一页
 */
class MsgListListener implements XListView.OnXListViewListener {
	final FriendNewMsgActivity activity;

	MsgListListener(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pageIndex++;
		activity.loadMessages();
	}

	@Override
	public void onLoadMore() {
		activity.pageIndex = 0;
		activity.loadMessages();
	}
}
