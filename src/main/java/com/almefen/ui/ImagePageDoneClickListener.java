/*
 * Refreshes the post screen's grid only for className "posted", then finishes; the album screen
 * opens the viewer with "addphotos", so it gets no refresh.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 看图界面的“完成”：从发帖界面来的就按改过的选择和旋转刷新它的网格。
 */
class ImagePageDoneClickListener implements View.OnClickListener {
	final ImagePageActivity activity;

	ImagePageDoneClickListener(ImagePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if ("posted".equals(activity.className))
			AppGlobal.postedActivity.refreshImageGrid();
		activity.finish();
	}
}
