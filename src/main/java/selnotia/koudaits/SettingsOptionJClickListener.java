package selnotia.koudaits;

import android.view.View;

class SettingsOptionJClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsOptionJClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A tap runs openMoreInfo.
		activity.openMoreInfo();
	}
}
