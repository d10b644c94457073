/*
 * Fallback record listener: nothing happens on start, onBeforeSend returns false, and the send
 * result is only logged with its audio id and message.
 */
package com.almefen.ui;

import selnotia.log.Logger;

/**
 * 没设监听时用：由控件自己上传，结果只记日志。
 */
class DefaultRecordListener implements AudioRecordLayout.RecordListener {
	final AudioRecordLayout layout;

	DefaultRecordListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onRecordStart() {
	}

	/**
	 * PostedRecordListener gives the same false answer.
	 */
	@Override
	public boolean onBeforeSend(boolean toStartAction, String audioId, long len, String path) {
		return false;
	}

	@Override
	public void onSendResult(boolean status, String msg, String audioId, long len) {
		Logger.log(AudioRecordLayout.TAG, "send result:" + status + " audio_id:" + audioId + " msg:" + msg);
	}
}
