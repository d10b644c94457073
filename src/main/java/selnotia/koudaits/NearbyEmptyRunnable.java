/*
 * Runnable whose run does nothing; it only keeps the user image callback it was given.
 */
package selnotia.koudaits;

class NearbyEmptyRunnable implements Runnable {
	final HuashuoNearbyActivity.UserImageCallback holder;

	NearbyEmptyRunnable(HuashuoNearbyActivity.UserImageCallback cb) {
		holder = cb;
	}

	@Override
	public void run() {
	}
}
