/*
 * Forwards the tap to the chat screen's pickImage, with no logic of its own.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 从相册选图
 */
class PicClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PicClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pickImage();
	}
}
