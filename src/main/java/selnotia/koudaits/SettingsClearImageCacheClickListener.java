/*
 * Settings click handler that holds only its activity. It clears nothing itself and defers to the
 * activity's confirmation method.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsClearImageCacheClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsClearImageCacheClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Asks about clearing the image cache.
		activity.confirmClearImgCache();
	}
}
