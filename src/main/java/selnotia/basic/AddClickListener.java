package selnotia.basic;

import android.content.Intent;
import android.view.View;

/**
 * Opens the new-address form; request code 1 brings its result back to the list.
 */
class AddClickListener implements View.OnClickListener {
	final UserAddrListActivity activity;

	AddClickListener(UserAddrListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, UserAddrInfoActivity.class), 1);
	}
}
