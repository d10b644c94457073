/*
 * Each tap opens the system wireless settings screen and hides the activity's tips view right
 * after starting it.
 */
package selnotia.koudaits;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class DGCMainWirelessSettingsClickListener implements View.OnClickListener {
	final DGCMainActivity activity;

	DGCMainWirelessSettingsClickListener(final DGCMainActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		activity.startActivity(intent);
		activity.tipsView.setVisibility(View.GONE);
	}
}
