/*
 * Dialog button listener that only dismisses the dialog, leaving the recording file in place.
 */
package selnotia.widget;

import android.content.DialogInterface;

/**
 * 停止录音后选“取消”：只关掉询问框，录音文件留着不发。
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final AudioRecordLayout layout;

	CancelDialogListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
