/*
 * Hands each click to the settings activity's shareApp method and does nothing else itself.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsShareClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsShareClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareApp();
	}
}
