/*
 * Creates the activity's PindaoPrefs, which the callback later reads through pindaoConfig. The
 * list is requested only while the net-tjpd-inited key is absent from the store.
 */
package selnotia.koudaits;

import selnotia.pindao.PindaoPrefs;

class PindaoTjInitRunnable implements Runnable {
	final HuashuoViewMenuActivity activity;

	PindaoTjInitRunnable(HuashuoViewMenuActivity a) {
		activity = a;
	}

	@Override
	public void run() {
		activity.pindaoConfig = new PindaoPrefs(activity);
		if (activity.store.getValue("net-tjpd-inited") == null) {
			activity.pindaoConfig.requestTjList(new PindaoTjInitCallback(this));
		}
	}
}
