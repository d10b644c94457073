package selnotia.koudaits;

import android.view.View;

class SettingsOptionLClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsOptionLClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A tap runs checkNetworkAndUpgrade.
		activity.checkNetworkAndUpgrade();
	}
}
