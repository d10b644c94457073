/*
 * Click handler that finishes the LbbsViewActivity it was built with, closing that screen.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 返回。
 */
class LbbsViewBackClickListener implements View.OnClickListener {
	final LbbsViewActivity activity;

	LbbsViewBackClickListener(LbbsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
