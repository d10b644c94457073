/*
 * Cancels the wait dialog when the back key is released, which also fires the dialog's cancel
 * listener; the key press and other keys return false.
 */
package com.almefen.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 等待框里按返回键关掉它。
 */
class WaitKeyListener implements DialogInterface.OnKeyListener {
	final PostedActivity activity;

	WaitKeyListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.cancel();
			return true;
		}
		return false;
	}
}
