package selnotia.koudaits;

import android.view.View;

class SettingsOptionIClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsOptionIClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Asks for confirmation before clearing the audio cache.
		activity.confirmClearAudioCache();
	}
}
