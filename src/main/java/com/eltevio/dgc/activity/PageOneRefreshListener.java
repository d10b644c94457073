/*
 * Pull-down resets friendPage to 0 and reloads the conversation list; pull-up increments
 * friendPage before calling loadUserMsgs.
 */
package com.eltevio.dgc.activity;

import com.ixmerel.tools.widget.listview.XListView;

/**
 * 聊过天的人：下拉重取第一页，上拉取下一页
 */
class PageOneRefreshListener implements XListView.OnXListViewListener {
	final FriendListActivity activity;

	PageOneRefreshListener(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.friendPage = 0;
		activity.loadUserMsgs();
	}

	@Override
	public void onLoadMore() {
		activity.friendPage++;
		activity.loadUserMsgs();
	}
}
