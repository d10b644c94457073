/*
 * Passes the shared selection map in AppGlobal.photoState to onUploadDone, with null as the second
 * argument.
 */
package com.almefen.ui;

import android.view.View;

/**
 * “完成”：选好的照片交给发帖界面。
 */
class UpdateClickListener implements View.OnClickListener {
	final AddPhotosActivity activity;
	final String tmpDir;

	UpdateClickListener(AddPhotosActivity activity, String tmpDir) {
		this.activity = activity;
		this.tmpDir = tmpDir;
	}

	@Override
	public void onClick(View v) {
		activity.onUploadDone(AppGlobal.photoState.selectedPhotos, null);
	}
}
