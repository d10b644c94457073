/*
 * Fetches the shequn main activity's network data each time it runs, when posted or scheduled.
 */
package selnotia.koudaits;

class ShequnMainRefreshRunnable implements Runnable {
	final HuashuoShequnMainActivity activity;

	ShequnMainRefreshRunnable(HuashuoShequnMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.fetchNetData();
	}
}
