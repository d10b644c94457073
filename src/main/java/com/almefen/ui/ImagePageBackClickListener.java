/*
 * Closes the image viewer; when it was opened from the post screen (className "posted"), it first
 * refreshes that screen's grid through AppGlobal.postedActivity.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 看图界面的返回：选中的图片已直接改在发帖界面的表里，从发帖界面来的就刷新它的网格。
 */
class ImagePageBackClickListener implements View.OnClickListener {
	final ImagePageActivity activity;

	ImagePageBackClickListener(ImagePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if ("posted".equals(activity.className))
			AppGlobal.postedActivity.refreshImageGrid();
		activity.finish();
	}
}
