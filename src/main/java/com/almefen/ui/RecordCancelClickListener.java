/*
 * Cancel button in the recording popup; it opens the same unsent dialog as the back key, with the
 * same false argument.
 */
package com.almefen.ui;

import android.view.View;

/**
 * 录音弹窗的取消：停下并问放弃、发送还是取消。
 */
class RecordCancelClickListener implements View.OnClickListener {
	final AudioRecordLayout layout;

	RecordCancelClickListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.showUnsendDialog(false);
	}
}
