/*
 * Handles one image-upload result from UploadFileCallback: on success it records path to image id
 * in uploadedIds, and on failure it shows a toast with the reason.
 */
package com.almefen.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 图片上传结果：what 1 成功，obj 为 {路径, 图片id}；what 0 失败，obj 为 {路径, 原因}。
 */
class PostedHandler extends Handler {
	final PostedActivity activity;

	PostedHandler(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String[] result = (String[]) msg.obj;
		if (msg.what == 1) {
			activity.uploadedIds.put(result[0], result[1]);
		} else {
			Toast.makeText(activity, "图片上传失败！" + result[1], Toast.LENGTH_SHORT).show();
		}
		// Runs in both cases, so the grid redraws with the new upload state.
		activity.adapter.notifyDataSetChanged();
	}
}
