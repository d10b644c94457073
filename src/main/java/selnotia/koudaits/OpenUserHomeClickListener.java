/*
 * Starts the user home activity from the settings activity on each click; the intent carries no
 * extras.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserHomeActivity;

class OpenUserHomeClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	OpenUserHomeClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent uhome = new Intent(activity, UserHomeActivity.class);
		activity.startActivity(uhome);
	}
}
