/*
 * Closes the picture popup on any touch of the view this listener is set on.
 */
package com.almefen.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 点图片选择弹窗以外的地方关掉弹窗。
 */
class PostedTouchListener implements View.OnTouchListener {
	final PostedActivity activity;

	PostedTouchListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
			activity.popupWindow.dismiss();
			activity.popupWindow = null;
		}
		// Returns false so the touch still reaches the view's normal handling.
		return false;
	}
}
