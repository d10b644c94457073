/*
 * Ends the recording and uploads it.
 */
package selnotia.widget;

import android.view.View;

/**
 * 录音窗口的“发送”：停止录音，关掉窗口，上传录音。
 */
class RecordSendClickListener implements View.OnClickListener {
	final AudioRecordLayout layout;

	RecordSendClickListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.recordFile.cancel();
		// endTime is stamped after the record file stops and before cancelRecording tears down the
		// window.
		layout.endTime = System.currentTimeMillis();
		layout.cancelRecording();
		layout.sendAudio();
	}
}
