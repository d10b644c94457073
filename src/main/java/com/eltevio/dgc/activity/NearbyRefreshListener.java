/*
 * Pull-down resets nearbyPage to 0 and reloads; pull-up increments it, and NearbyCallback then
 * appends instead of replacing.
 */
package com.eltevio.dgc.activity;

import com.ixmerel.tools.widget.listview.XListView;

/**
 * 附近的人：下拉重取第一页，上拉取下一页
 */
class NearbyRefreshListener implements XListView.OnXListViewListener {
	final FriendListActivity activity;

	NearbyRefreshListener(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.nearbyPage = 0;
		activity.loadNearby();
	}

	@Override
	public void onLoadMore() {
		activity.nearbyPage++;
		activity.loadNearby();
	}
}
