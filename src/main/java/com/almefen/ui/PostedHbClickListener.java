/*
 * Toggles the record layout: VISIBLE becomes GONE, and GONE or INVISIBLE becomes VISIBLE.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 话筒键：显示或收起录音按钮。
 */
class PostedHbClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedHbClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean shown = activity.recordLayout.getVisibility() == View.VISIBLE;
		activity.recordLayout.setVisibility(shown ? View.GONE : View.VISIBLE);
	}
}
