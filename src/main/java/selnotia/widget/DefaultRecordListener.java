/*
 * Fallback record listener used when the host gives none: it never allows sending and only logs
 * send results.
 */
package selnotia.widget;

import selnotia.log.Logger;

/**
 * 宿主没有设置监听器时用的默认录音监听器：不拦截发送，只记录结果。
 */
class DefaultRecordListener implements AudioRecordLayout.RecordListener {
	final AudioRecordLayout layout;

	DefaultRecordListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	public boolean checkCanSend(boolean showMsg, String text, long recordTime, String filePath) {
		// Always returns false.
		return false;
	}

	public void onSendResult(boolean bFlag, String msg, String audioId, long recordTime) {
		// The log line carries the success flag, the audio id and the server message.
		Logger.log(AudioRecordLayout.tag, "send result:" + bFlag + " audio_id:" + audioId + " msg:" + msg);
	}

	public void onRecordStart() {
	}
}
