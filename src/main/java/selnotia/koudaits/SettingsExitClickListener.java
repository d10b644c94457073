package selnotia.koudaits;

import android.view.View;

class SettingsExitClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsExitClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Asks about clearing the image cache.
		activity.confirmClearImgCache();
	}
}
