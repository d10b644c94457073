/*
 * Starts a photo capture through FriendMsgActivity.capturePhoto.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 拍照
 */
class CameraClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	CameraClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.capturePhoto();
	}
}
