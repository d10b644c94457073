/*
 * Back key handler that dismisses the dialog on key-up and consumes the event.
 */
package selnotia.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 涂鸦板里按返回键关掉涂鸦板，不插入图片。
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final AudioTextRecord record;

	DialogKeyListener(AudioTextRecord record) {
		this.record = record;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Key-down and other keys return false, so they get the dialog's normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
