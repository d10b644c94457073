/*
 * Submit button of the bind-shop screen; each tap calls bindShop on the activity.
 */
package selnotia.basic;

import android.view.View;

class BindShopSubmitClickListener implements View.OnClickListener {
	final UserBindShopActivity activity;

	BindShopSubmitClickListener(UserBindShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bindShop();
	}
}
