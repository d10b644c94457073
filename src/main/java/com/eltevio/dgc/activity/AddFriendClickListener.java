/*
 * Sends the title-bar add click on to FriendListActivity.addFriendOnClick, with the clicked view.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 标题栏右边的“+”：去添加好友
 */
class AddFriendClickListener implements View.OnClickListener {
	final FriendListActivity activity;

	AddFriendClickListener(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addFriendOnClick(v);
	}
}
