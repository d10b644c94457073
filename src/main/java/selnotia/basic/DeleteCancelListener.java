/*
 * Negative button of the delete-address dialog: it only dismisses the dialog, and the address list
 * is left unchanged.
 */
package selnotia.basic;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final UserAddrListActivity activity;

	DeleteCancelListener(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
