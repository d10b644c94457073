/*
 * Hands the click to the settings activity's confirmClearAudioCache method; no clearing happens in
 * this listener.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsClearAudioCacheClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsClearAudioCacheClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.confirmClearAudioCache();
	}
}
