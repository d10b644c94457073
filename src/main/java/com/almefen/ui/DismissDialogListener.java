/*
 * Dialog button handler that only dismisses the dialog, leaving the recording file and layout
 * state untouched.
 */
package com.almefen.ui;

import android.content.DialogInterface;

/**
 * 放弃/发送对话框的取消：只关掉对话框。
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
	final AudioRecordLayout layout;

	DismissDialogListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
