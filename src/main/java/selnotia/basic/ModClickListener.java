/*
 * Save button of the address form: starts saveAddress, the same call RetrySaveClickListener makes.
 */
package selnotia.basic;

import android.view.View;

class ModClickListener implements View.OnClickListener {
	final UserAddrInfoActivity activity;

	ModClickListener(UserAddrInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.saveAddress();
	}
}
