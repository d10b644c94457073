package selnotia.koudaits;

import android.view.View;

import com.eltevio.dgc.util.DgcContext;
import com.eltevio.dgc.util.DgcUtil;

class SettingsExitClickListener implements View.OnClickListener {
	final HuashuoSettingActivity activity;

	SettingsExitClickListener(HuashuoSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Asks about clearing the image cache first, then applies DgcUtil to the current
		// DgcContext.
		activity.confirmClearImgCache();
		DgcUtil.apply(DgcContext.current());
	}
}
