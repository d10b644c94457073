/*
 * Starts location, initializes PortalManager with the activity, then dismisses the dialog held by
 * DialogHelper's instance once both calls have returned.
 */
package selnotia.koudaits;

import selnotia.imgtext.PortalManager;
import selnotia.widget.DialogHelper;

class HuashuoStartupRunnable implements Runnable {
	final HuashuoViewMenuActivity activity;

	HuashuoStartupRunnable(HuashuoViewMenuActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.startLocation();
		PortalManager.init(activity);
		DialogHelper.getInstance(activity).dismiss();
	};
}
