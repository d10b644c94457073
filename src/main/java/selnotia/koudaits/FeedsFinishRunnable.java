/*
 * Updates the activity's image visibility, then clears its showTextImg flag, in that order.
 */
package selnotia.koudaits;

class FeedsFinishRunnable implements Runnable {
	final HuashuoNearbyFeedsActivity activity;

	FeedsFinishRunnable(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateImageVisibility();
		activity.showTextImg = false;
	}
}
