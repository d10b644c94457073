/*
 * Handles the unknown-portal popup's upgrade button. It builds a fresh HTTP client and update
 * checker from the popup's context and checks against the app's own version number.
 */
package selnotia.widget;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.net.HttpAsyncClient;
import selnotia.store.PrefStore;

/**
 * 未知传送门窗口的“升级应用”：检查新版本。
 */
class UpgradeClickListener implements View.OnClickListener {
	final UnknownRoutePopup popup;

	UpgradeClickListener(UnknownRoutePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		// The version string resource must hold a plain integer, otherwise parseInt throws here.
		new UpdateDialog(new HttpAsyncClient(new PrefStore(popup.context)))
				.checkVersion(Integer.parseInt(popup.context.getString(R.string.version)));
	}
}
