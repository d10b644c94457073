/*
 * On pull-to-refresh, logs the event, sets the activity's refreshing flag and reloads its data;
 * the flag lets the load result end the refresh animation.
 */
package selnotia.koudaits;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.log.Logger;

class FeedsRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final HuashuoNearbyFeedsActivity activity;

	FeedsRefreshListener(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		Logger.debug(HuashuoNearbyFeedsActivity.logTag, "into onRefresh!");
		activity.refreshing = true;
		activity.refreshData();
	}
}
