/*
 * Closes the post screen with no enter animation and dialog_exit as the exit animation.
 */
package com.almefen.ui;

import android.view.View;

import selnotia.koudaits.R;

class PostedBackClickListener implements View.OnClickListener {
	final PostedActivity activity;

	PostedBackClickListener(PostedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		// Called right after finish, as the platform expects for a closing transition.
		activity.overridePendingTransition(0, R.anim.dialog_exit);
	}
}
