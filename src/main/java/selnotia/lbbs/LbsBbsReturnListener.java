/*
 * Click handler for the title-bar back button; it calls finish on LbsBbsActivity.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的返回。
 */
class LbsBbsReturnListener implements View.OnClickListener {
	final LbsBbsActivity activity;

	LbsBbsReturnListener(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
