/*
 * Handles the back key in the audio preview dialog: it resets the popup's player, then closes the
 * dialog.
 */
package selnotia.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 试听窗口里按返回键：停止播放并关掉窗口。
 */
class AudioPreviewKeyListener implements DialogInterface.OnKeyListener {
	final AudioPreviewPopup popup;

	AudioPreviewKeyListener(AudioPreviewPopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting only on key-up handles one press once, and returning true keeps the dialog's own
		// back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			popup.playLayout.resetPlayer();
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
