/*
 * Only shows a short toast saying red packets are not supported; nothing is sent and the screen
 * state is unchanged.
 */
package com.eltevio.dgc.activity;

import android.view.View;
import android.widget.Toast;

/**
 * 红包：这一版没有支付，只提示
 */
class RedPacketClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	RedPacketClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, "暂不支持发红包", Toast.LENGTH_SHORT).show();
	}
}
