/*
 * Cancel button of the address form: closes it without calling saveAddress.
 */
package selnotia.basic;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final UserAddrInfoActivity activity;

	CancelClickListener(UserAddrInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
