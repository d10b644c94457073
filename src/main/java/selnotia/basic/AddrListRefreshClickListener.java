/*
 * Refresh button: fetches the address list again through the activity's loadAddresses.
 */
package selnotia.basic;

import android.view.View;

class AddrListRefreshClickListener implements View.OnClickListener {
	final UserAddrListActivity activity;

	AddrListRefreshClickListener(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadAddresses();
	}
}
