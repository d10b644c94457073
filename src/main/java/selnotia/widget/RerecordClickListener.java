/*
 * Handles the recording window's re-record click. It cancels the current recording file and
 * deletes it from disk, then calls cancelRecording and startRecording on the layout.
 */
package selnotia.widget;

import android.view.View;

import java.io.File;

/**
 * 录音窗口的“重录”：丢掉正在录的文件，重新开始录音。
 */
class RerecordClickListener implements View.OnClickListener {
	final AudioRecordLayout layout;

	RerecordClickListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.recordFile.cancel();
		// The file is deleted before the restart, so the discarded clip leaves nothing behind.
		new File(layout.recordFile.filePath).delete();
		layout.cancelRecording();
		layout.startRecording();
	}
}
