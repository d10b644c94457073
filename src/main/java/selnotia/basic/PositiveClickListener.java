/*
 * Starts UserRegistActivity and finishes the address list, as the login choice does, so the list
 * must be opened again after registering.
 */
package selnotia.basic;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "注册" of the not-logged-in dialog.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	final UserAddrListActivity activity;

	PositiveClickListener(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, UserRegistActivity.class));
		activity.finish();
	}
}
