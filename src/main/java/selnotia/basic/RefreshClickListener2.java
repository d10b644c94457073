package selnotia.basic;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
	final UserAddrListActivity activity;

	RefreshClickListener2(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadAddresses();
	}
}
