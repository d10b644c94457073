/*
 * Removes the post's voice clip: stops playback, resets audioId to "0" and the length to 0, and
 * hides the play area.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 删掉帖子上的语音。
 */
class PostedDeleteClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedDeleteClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.audioPlayLayout.stopPlayback();
		activity.audioId = "0";
		activity.audioLength = 0;
		activity.audioPlayArea.setVisibility(View.GONE);
	}
}
