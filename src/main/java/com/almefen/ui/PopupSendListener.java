/*
 * Stops recording, stamps endTime, hides the popup, then uploads; endTime is set before sendAudio
 * runs.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 停止录音并上传。
 */
class PopupSendListener implements View.OnClickListener {
	final AudioRecordLayout layout;

	PopupSendListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.recorder.cancel();
		layout.endTime = System.currentTimeMillis();
		layout.hidePopup();
		layout.sendAudio();
	}
}
