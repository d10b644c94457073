/*
 * Runnable whose run does nothing; it only holds the post image callback given to it.
 */
package selnotia.koudaits;

class EmptyUiRunnable implements Runnable {
	final HuashuoNearbyActivity.PostImageCallback holder;

	EmptyUiRunnable(HuashuoNearbyActivity.PostImageCallback cb) {
		holder = cb;
	}

	@Override
	public void run() {
	}
}
