/*
 * Runs on the UI thread after an upload. It hides the loading view, clears the sending flag and
 * then reports the result.
 */
package selnotia.widget;

/**
 * 界面线程里处理录音上传结果：收起等待窗，允许下一次发送，再报告结果。
 */
class UploadResultRunnable implements Runnable {
	final AudioRecordLayout layout;

	UploadResultRunnable(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		layout.toggleLoading(false);
		// The flag is cleared before onUploadResult runs.
		layout.sending = false;
		layout.onUploadResult();
	}
}
