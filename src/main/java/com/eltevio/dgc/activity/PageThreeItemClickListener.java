/*
 * Opens the chat screen for the tapped nearby user, passing uid, name and tx_id as extras.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltevio.dgc.entity.NearUser;

/**
 * 点附近的人：打开和他的聊天（第 0 项是刷新头）
 */
class PageThreeItemClickListener implements AdapterView.OnItemClickListener {
	final FriendListActivity activity;

	PageThreeItemClickListener(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting the header count maps list positions to adapter items: with one header,
		// position 1 is item 0. Header taps, positions past the end or a missing adapter return
		// early.
		int index = position - activity.pageThreeListView.getHeaderViewsCount();
		if (activity.nearbyAdapter == null || index < 0 || index >= activity.nearbyAdapter.getCount()) {
			return;
		}
		NearUser user = activity.nearbyAdapter.getItem(index);
		Intent intent = new Intent(activity, FriendNewMsgActivity.class);
		intent.putExtra("uid", user.getUid());
		intent.putExtra("name", user.getUser_name());
		intent.putExtra("tx_id", user.getTx_id());
		activity.startActivity(intent);
	}
}
