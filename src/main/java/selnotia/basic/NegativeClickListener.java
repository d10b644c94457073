package selnotia.basic;

import android.content.DialogInterface;

/**
 * "取消" of the not-logged-in dialog: without a login there is no list to show.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
	final UserAddrListActivity activity;

	NegativeClickListener(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
