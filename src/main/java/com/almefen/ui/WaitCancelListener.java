/*
 * Clears the post screen's isBusy when the wait dialog is cancelled, including cancels made by
 * WaitKeyListener.
 */
package com.almefen.ui;

import android.content.DialogInterface;

class WaitCancelListener implements DialogInterface.OnCancelListener {
	final PostedActivity activity;

	WaitCancelListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.isBusy = false;
	}
}
