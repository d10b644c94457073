/*
 * Flips network image loading: it reads whether it is enabled and passes the opposite value to
 * setPhoneDownImg.
 */
package selnotia.koudaits;

import android.view.View;

class SettingsToggleClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsToggleClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		boolean showImgs = activity.imageLoader.isNetworkImgEnabled();
		activity.setPhoneDownImg(showImgs == false);
	}
}
