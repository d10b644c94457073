/*
 * Dismisses the picture popup and clears the reference; a second click finds null and does
 * nothing.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 图片选择弹窗的取消键。
 */
class PostedPopupCancelListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedPopupCancelListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.popupWindow != null) {
			activity.popupWindow.dismiss();
			activity.popupWindow = null;
		}
	}
}
