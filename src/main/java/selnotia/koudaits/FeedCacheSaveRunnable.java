/*
 * Saves a cache entry keyed by the activity's current portal info and stamped with the current
 * time, then logs the saver's dump.
 */
package selnotia.koudaits;

import selnotia.imgtext.CsEntry;
import selnotia.imgtext.CsKeyUtil;
import selnotia.imgtext.CsSaver;
import selnotia.log.Logger;

class FeedCacheSaveRunnable implements Runnable {
	final HuashuoNearbyFeedsActivity activity;

	FeedCacheSaveRunnable(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		CsSaver saver = new CsSaver(activity.getApplicationContext());
		// Dividing milliseconds by 1000 gives whole seconds, e.g. 1500 ms becomes 1.
		CsEntry entry = new CsEntry(CsKeyUtil.keyOf(activity.getPortalInfo()),
				System.currentTimeMillis() / 1000);

		saver.save(entry);
		Logger.debug(HuashuoNearbyFeedsActivity.logTag, "force-save-cs:" + saver.dump());
	}
}
