/*
 * Opens the system wireless settings screen on each click through the standard
 * ACTION_WIRELESS_SETTINGS intent, started from the settings activity.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.view.View;

class WirelessSettingsClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	WirelessSettingsClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent i = new Intent(
				android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(i);
	}
}
