/*
 * Discards the current take and records again.
 */
package com.almefen.ui;

import android.view.View;

import java.io.File;

/**
 * 重录：丢掉这段录音，重新开始。
 */
class RerecordClickListener implements View.OnClickListener {
	final AudioRecordLayout layout;

	RerecordClickListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		// Recording is cancelled before its file is deleted, and the new recording starts only
		// after the popup hides.
		layout.recorder.cancel();
		new File(layout.recorder.filePath).delete();
		layout.hidePopup();
		layout.startRecording();
	}
}
