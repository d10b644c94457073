/*
 * Dialog button handler that uploads the stopped recording through sendAudio.
 */
package com.almefen.ui;

import android.content.DialogInterface;

/**
 * 停下的录音照样发送。
 */
class SendUnsentListener implements DialogInterface.OnClickListener {
	final AudioRecordLayout layout;

	SendUnsentListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		layout.sendAudio();
	}
}
