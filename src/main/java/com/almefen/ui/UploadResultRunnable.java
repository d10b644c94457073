/*
 * Hides the loading view and clears sending before handleUploadResult runs, so that method sees
 * the upload as finished.
 */
package com.almefen.ui;

/**
 * 语音上传返回后在界面线程处理结果。
 */
class UploadResultRunnable implements Runnable {
	final AudioRecordLayout layout;

	UploadResultRunnable(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.toggleLoading(false);
		layout.sending = false;
		layout.handleUploadResult();
	}
}
