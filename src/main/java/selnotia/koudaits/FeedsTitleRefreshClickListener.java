/*
 * Forwards each click to the nearby-feeds activity's refreshData and keeps only the activity
 * reference.
 */
package selnotia.koudaits;

import android.view.View;

class FeedsTitleRefreshClickListener implements View.OnClickListener {
	final HuashuoNearbyFeedsActivity activity;

	FeedsTitleRefreshClickListener(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A click reloads the feed data.
		activity.refreshData();
	}
}
