/*
 * Each tap asks HuashuoNearbyFeedsActivity to load its next page, and the listener keeps no state
 * of its own.
 */
package selnotia.koudaits;

import android.view.View;

class FeedsFooterRetryClickListener implements View.OnClickListener {
	final HuashuoNearbyFeedsActivity activity;

	FeedsFooterRetryClickListener(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.loadNextPage();
	}
}
