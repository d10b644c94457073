/*
 * Opens UserFriendReqListActivity.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserFriendReqListActivity;

/**
 * 点好友请求：打开请求列表去同意或拒绝
 */
class FriendRequestClickListener implements View.OnClickListener {
	final FriendListActivity activity;

	FriendRequestClickListener(FriendListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, UserFriendReqListActivity.class));
	}
}
