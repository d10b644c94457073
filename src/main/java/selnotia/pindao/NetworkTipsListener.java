/*
 * Starts the system screen for Settings.ACTION_WIRELESS_SETTINGS; nothing here checks whether the
 * network comes back afterwards.
 */
package selnotia.pindao;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 点“无法联网”的提示：打开系统的网络设置。
 */
class NetworkTipsListener implements View.OnClickListener {
	final PindaoActivity activity;

	NetworkTipsListener(PindaoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
