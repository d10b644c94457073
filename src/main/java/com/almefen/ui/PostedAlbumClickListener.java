/*
 * Closes the picture popup if it is showing, then asks the system gallery for an image; the result
 * comes back under request code 2.
 */
package com.almefen.ui;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 系统相册选一张，结果按请求码 2 回到发帖界面。
 */
class PostedAlbumClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedAlbumClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.popupWindow.dismiss();
			// Nulled so that other handlers testing popupWindow treat the popup as gone.
			activity.popupWindow = null;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 2);
	}
}
