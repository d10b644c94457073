/*
 * Click handler that only finishes the album screen.
 */
package com.almefen.ui;

import android.view.View;

class LeftClickListener implements View.OnClickListener {
	final AddPhotosActivity activity;

	LeftClickListener(AddPhotosActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
