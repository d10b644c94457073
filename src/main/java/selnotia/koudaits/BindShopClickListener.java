/*
 * Opens UserBindShopActivity from the user home activity for a result under request code 5, which
 * the activity's result callback receives on return.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserBindShopActivity;

class BindShopClickListener implements View.OnClickListener {
	final DGCUserHomeActivity activity;

	BindShopClickListener(DGCUserHomeActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserBindShopActivity.class);
		activity.startActivityForResult(intent, 5);
	}
}
