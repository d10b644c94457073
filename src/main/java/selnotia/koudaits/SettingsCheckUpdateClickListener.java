/*
 * Settings click handler that holds only its activity. All network checking and upgrade logic
 * lives in the activity method it calls.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsCheckUpdateClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsCheckUpdateClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A tap runs checkNetworkAndUpgrade.
		activity.checkNetworkAndUpgrade();
	}
}
