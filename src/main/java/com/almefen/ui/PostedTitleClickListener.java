/*
 * Submits the post through the same submitPost call as the send button.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 标题栏的“发送”。
 */
class PostedTitleClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedTitleClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
