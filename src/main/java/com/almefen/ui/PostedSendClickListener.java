/*
 * Submits the post; the title-bar handler makes the same submitPost call.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 发帖界面的“发送”。
 */
class PostedSendClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedSendClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
