/*
 * Hides the old failure message before saving again, so the previous result does not stay on
 * screen while the new save runs.
 */
package selnotia.basic;

import android.view.View;

/**
 * Retries saving the address after a failure.
 */
class RetrySaveClickListener implements View.OnClickListener {
	final UserAddrInfoActivity activity;

	RetrySaveClickListener(UserAddrInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resultView.setVisibility(View.GONE);
		activity.saveAddress();
	}
}
