/*
 * Cancel button of the share screen: closes it without sharing.
 */
package selnotia.basic;

import android.view.View;

class ShareCancelClickListener implements View.OnClickListener {
	final UserRegistShareAppActivity activity;

	ShareCancelClickListener(UserRegistShareAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
