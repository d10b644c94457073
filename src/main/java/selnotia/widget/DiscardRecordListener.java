/*
 * Dialog button listener that deletes the layout's current recording file.
 */
package selnotia.widget;

import android.content.DialogInterface;

import java.io.File;

/**
 * “放弃”这段录音：删除录音文件。
 */
class DiscardRecordListener implements DialogInterface.OnClickListener {
	final AudioRecordLayout layout;

	DiscardRecordListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The boolean from delete is ignored, so a failed delete goes unreported.
		new File(layout.recordFile.filePath).delete();
	}
}
