/*
 * Dialog button handler that deletes the file at the recorder's current filePath; for a missing
 * file File.delete returns false, and that result is ignored.
 */
package com.almefen.ui;

import android.content.DialogInterface;

import java.io.File;

/**
 * 放弃录音：删掉录音文件。
 */
class DiscardListener implements DialogInterface.OnClickListener {
	final AudioRecordLayout layout;

	DiscardListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new File(layout.recorder.filePath).delete();
	}
}
