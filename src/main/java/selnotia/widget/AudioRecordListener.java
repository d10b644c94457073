/*
 * Record listener for the text-and-audio input: it stops playback when recording starts and, on a
 * successful upload, stores the new audio id and length with the current text.
 */
package selnotia.widget;

/**
 * 输入区里的录音：开始录音时停掉正在播的语音，上传成功后把新语音放进播放区。
 */
class AudioRecordListener implements AudioRecordLayout.RecordListener {
	final AudioTextRecord record;

	AudioRecordListener(AudioTextRecord record) {
		this.record = record;
	}

	public boolean checkCanSend(boolean showMsg, String text, long recordTime, String filePath) {
		return false;
	}

	public void onSendResult(boolean bFlag, String msg, String audioId, long recordTime) {
		// On failure the record's audio info is left as it was.
		if (bFlag)
			record.setAudioInfo(record.getText(), audioId, recordTime);
	}

	public void onRecordStart() {
		record.audioPlay.resetPlayer();
	}
}
