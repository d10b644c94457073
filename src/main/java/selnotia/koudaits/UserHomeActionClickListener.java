/*
 * Forwards the tap to the user home activity's checkLoginState.
 */
package selnotia.koudaits;

import android.view.View;

class UserHomeActionClickListener implements View.OnClickListener {
	final DGCUserHomeActivity activity;

	UserHomeActionClickListener(final DGCUserHomeActivity o) {
		activity = o;
	}

	@Override
	public void onClick(View v) {
		activity.checkLoginState();
	}
}
