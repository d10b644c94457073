/*
 * Receives PhotoLoadThread's message after the album scan: hides the loading view, shows a toast
 * when no photos were found, and loads the first page either way.
 */
package com.almefen.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * 照片读完：收起加载框，显示第一页。
 */
class PhotoHandler extends Handler {
	final AddPhotosActivity activity;

	PhotoHandler(AddPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.loadingLayout.setVisibility(View.GONE);
		if (activity.photos.size() == 0) {
			Toast.makeText(activity, "没有找到相机图片", Toast.LENGTH_SHORT).show();
		}
		activity.loadPhotos();
	}
}
