/*
 * Opens the in-app share popup for the main activity, passing the activity as the first two
 * arguments and null for the last two.
 */
package selnotia.lbbs;

import android.view.View;

import selnotia.widget.CSShareLayout;

/**
 * 传送门分享：在应用内分享这个频道。
 */
class ShareDialogListener implements View.OnClickListener {
	final LbbsMainActivity activity;

	ShareDialogListener(LbbsMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CSShareLayout.showSharePopup(activity, activity, null, null);
	}
}
