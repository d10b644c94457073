/*
 * Share button: calls shareApp on the activity each time it is tapped.
 */
package selnotia.basic;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	final UserRegistShareAppActivity activity;

	ShareClickListener(UserRegistShareAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareApp();
	}
}
