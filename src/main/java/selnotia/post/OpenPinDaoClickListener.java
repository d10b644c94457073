/*
 * Opens SelectPinDaoActivity for a result with request code 88, but only when the clicked view is
 * the activity's channelEdit; it ignores clicks on other views.
 */
package selnotia.post;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class OpenPinDaoClickListener implements View.OnClickListener {
	final DFMHNewPostActivity activity;

	OpenPinDaoClickListener(DFMHNewPostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (v == activity.channelEdit) {
			Intent intent = new Intent();
			intent.setClass(activity, SelectPinDaoActivity.class);
			// The picker answers with result code 88 too, set in PinDaoItemClickListener.
			activity.startActivityForResult(intent, 88);
			activity.overridePendingTransition(R.anim.dialog_enter, 0);
		}
	}
}
