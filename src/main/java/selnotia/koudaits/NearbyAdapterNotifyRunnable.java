/*
 * Redraws the activity's pindao list through its adapter when run, skipping the call while that
 * adapter is null.
 */
package selnotia.koudaits;

class NearbyAdapterNotifyRunnable implements Runnable {
	final HuashuoNearbyActivity.PindaoImageCallback holder;

	NearbyAdapterNotifyRunnable(HuashuoNearbyActivity.PindaoImageCallback cb) {
		holder = cb;
	}

	@Override
	public void run() {
		if (holder.activity.pindaoAdapter != null)
			holder.activity.pindaoAdapter.notifyDataSetChanged();
	}
}
