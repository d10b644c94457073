/*
 * Tapping the second feed tab sets refreshPending before showTab runs, so that call can read it,
 * then shows tab 1.
 */
package selnotia.koudaits;

import android.view.View;

class FeedSecondTabClickListener implements View.OnClickListener {
	final DGCFeedActivity activity;

	FeedSecondTabClickListener(DGCFeedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.refreshPending = true;
		activity.showTab(1);
	}
}
