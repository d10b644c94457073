/*
 * Opens the chat screen for the tapped conversation partner, passing uid, name and tx_id as
 * extras.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.eltevio.dgc.entity.ChartUser;

/**
 * 点聊过天的人：打开和他的聊天（第 0 项是刷新头）
 */
class PageOneItemClickListener implements AdapterView.OnItemClickListener {
	final FriendListActivity activity;

	PageOneItemClickListener(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so the header count is subtracted: with one header,
		// position 3 is adapter item 2. Header taps, positions past the end or a missing adapter
		// return early.
		int index = position - activity.pageOneListView.getHeaderViewsCount();
		if (activity.chartUserAdapter == null || index < 0 || index >= activity.chartUserAdapter.getCount()) {
			return;
		}
		ChartUser user = activity.chartUserAdapter.getItem(index);
		Intent intent = new Intent(activity, FriendNewMsgActivity.class);
		intent.putExtra("uid", user.getUid());
		intent.putExtra("name", user.getUser_name());
		intent.putExtra("tx_id", user.getTx_id());
		activity.startActivity(intent);
	}
}
