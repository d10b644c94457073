/*
 * Settings click handler that holds only its activity. What the action opens is decided by the
 * activity method it calls.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsMoreInfoClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsMoreInfoClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A tap runs openMoreInfo.
		activity.openMoreInfo();
	}
}
