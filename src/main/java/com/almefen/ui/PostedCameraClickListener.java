/*
 * Launches the camera with an output file in the img_tmp subdirectory. The directory is kept in
 * AppGlobal.picDir and the file name in activity.cameraFileName; together they give the photo's
 * path, and the result returns under request code 1.
 */
package com.almefen.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import selnotia.log.FileHelper;

import java.io.File;

/**
 * 拍照：照片存到 img_tmp 目录，结果按请求码 1 回到发帖界面。
 */
class PostedCameraClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedCameraClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.popupWindow.dismiss();
			activity.popupWindow = null;
		}
		AppGlobal.picDir = FileHelper.getSubPathOf(activity, "img_tmp");
		// The name is the current time in milliseconds plus imageSuffix, so each shot gets a new
		// name unless two start in the same millisecond.
		activity.cameraFileName = System.currentTimeMillis() + PostedActivity.imageSuffix;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppGlobal.picDir, activity.cameraFileName)));
		activity.startActivityForResult(intent, 1);
	}
}
