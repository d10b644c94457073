/*
 * Starts the gallery picker for an image to send in the chat; the result returns to the chat
 * screen with request code 2, kept apart from the camera's code 1.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 从相册选图发送，结果按请求码 2 回来
 */
class MsgAlbumClickListener implements View.OnClickListener {
	final FriendNewMsgActivity activity;

	MsgAlbumClickListener(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}
}
