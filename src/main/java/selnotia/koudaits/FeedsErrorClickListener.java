/*
 * Retries loading by asking the feeds activity for its next page when the error view is clicked.
 */
package selnotia.koudaits;

import android.view.View;

class FeedsErrorClickListener implements View.OnClickListener {
	final HuashuoNearbyFeedsActivity activity;

	FeedsErrorClickListener(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.loadNextPage();
	}
}
