/*
 * Launches the camera so the photo is written to a timestamped file in the chat screen's camera
 * directory, with the result returning under request code 1.
 */
package com.eltevio.dgc.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * 拍照发图：照片存到相机目录，结果按请求码 1 回来
 */
class MsgCameraClickListener implements View.OnClickListener {
	final FriendNewMsgActivity activity;

	MsgCameraClickListener(FriendNewMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The name is kept on the activity so the result handler can find the same file later.
		activity.cameraFileName = System.currentTimeMillis() + ".jpg";
		File dir = new File(FriendNewMsgActivity.CAMERA_DIR);
		// mkdirs creates the directory when missing; its result is ignored because it is false
		// when the directory already exists.
		dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, activity.cameraFileName)));
		activity.startActivityForResult(intent, 1);
	}
}
