package selnotia.koudaits;

import android.view.View;

class SettingsOptionKClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsOptionKClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A tap runs shareApp on the settings activity.
		activity.shareApp();
	}
}
