/*
 * Hands each click to the settings activity's refreshUserInfo method and does nothing else.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.refreshUserInfo();
	}
}
