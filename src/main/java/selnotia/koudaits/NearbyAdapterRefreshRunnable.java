/*
 * Redraws the activity's shequn list through its adapter when run, skipping the call while that
 * adapter is null.
 */
package selnotia.koudaits;

class NearbyAdapterRefreshRunnable implements Runnable {
	final HuashuoNearbyActivity.ShequnImageCallback holder;

	NearbyAdapterRefreshRunnable(HuashuoNearbyActivity.ShequnImageCallback cb) {
		holder = cb;
	}

	@Override
	public void run() {
		if (holder.activity.shequnAdapter != null)
			holder.activity.shequnAdapter.notifyDataSetChanged();
	}
}
