/*
 * Tapping the third feed tab sets refreshPending before showTab runs, so that call can read it,
 * then shows tab 2.
 */
package selnotia.koudaits;

import android.view.View;

class FeedThirdTabClickListener implements View.OnClickListener {
	final DGCFeedActivity activity;

	FeedThirdTabClickListener(DGCFeedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.refreshPending = true;
		activity.showTab(2);
	}
}
