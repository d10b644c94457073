/*
 * Catches the back key while recording.
 */
package com.almefen.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * 录音时按返回键：停下并问放弃、发送还是取消。
 */
class RecordBackKeyListener implements View.OnKeyListener {
	final AudioRecordLayout layout;

	RecordBackKeyListener(AudioRecordLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key release acts, so one press opens the dialog once; the press and other keys
		// return false and pass on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			layout.showUnsendDialog(false);
			return true;
		}
		return false;
	}
}
