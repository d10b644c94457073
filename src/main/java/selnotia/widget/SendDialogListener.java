/*
 * Dialog button handler that ignores which button was pressed and asks the recording layout to
 * upload its clip through sendAudio.
 */
package selnotia.widget;

import android.content.DialogInterface;

/**
 * 停止录音后选“发送”：上传这段录音。
 */
class SendDialogListener implements DialogInterface.OnClickListener {
	final AudioRecordLayout layout;

	SendDialogListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		layout.sendAudio();
	}
}
