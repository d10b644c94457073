/*
 * Cancel calls showUnsendDialog with false, the same call the back key makes.
 */
package selnotia.widget;

import android.view.View;

/**
 * 录音窗口的“取消”：停止录音并询问放弃、发送还是取消。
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
