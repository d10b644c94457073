package selnotia.koudaits;

import android.view.View;

class FeedsListClickListener implements View.OnClickListener {
	final HuashuoNearbyFeedsActivity activity;

	FeedsListClickListener(HuashuoNearbyFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A click reloads the feed data.
		activity.refreshData();
	}
}
