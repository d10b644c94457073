/*
 * Attaches an uploaded voice clip to the post: on success, the id and length go onto the activity
 * and the play layout, the play area appears and the record layout hides.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.log.Logger;

/**
 * 语音上传成功后挂到帖子上，显示播放条。
 */
class PostedRecordListener implements AudioRecordLayout.RecordListener {
	final PostedActivity activity;

	PostedRecordListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRecordStart() {
	}

	@Override
	public boolean onBeforeSend(boolean toStartAction, String audioId, long len, String path) {
		return false;
	}

	@Override
	public void onSendResult(boolean status, String msg, String audioId, long len) {
		Logger.log(PostedActivity.TAG, "audio:" + status + " id:" + audioId + " len:" + len);
		// A failed upload is only logged, and the post keeps any clip it already had.
		if (status) {
			activity.audioId = audioId;
			activity.audioLength = len;
			activity.audioPlayLayout.setAudio(audioId, len);
			activity.audioPlayArea.setVisibility(View.VISIBLE);
			activity.recordLayout.setVisibility(View.GONE);
		}
	}
}
