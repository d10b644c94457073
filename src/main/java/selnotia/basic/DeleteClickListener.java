/*
 * Confirm button of the delete dialog; it keeps the list position fixed when the dialog was built
 * and passes it to deleteAddress.
 */
package selnotia.basic;

import android.content.DialogInterface;

class DeleteClickListener implements DialogInterface.OnClickListener {
	final UserAddrListActivity activity;
	final int position;

	DeleteClickListener(UserAddrListActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteAddress(position);
	}
}
