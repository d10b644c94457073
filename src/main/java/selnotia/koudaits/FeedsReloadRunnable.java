/*
 * Reloads the feeds activity's data and then shows its loading state, in that order.
 */
package selnotia.koudaits;

class FeedsReloadRunnable implements Runnable {
	final HuashuoNearbyFeedsActivity activity;

	FeedsReloadRunnable(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshData();
		activity.showLoading();
	}
}
