/*
 * Title-bar button that calls fetchNetData directly, without the refreshing flag used by
 * pull-to-refresh.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class FeedsOpListener implements View.OnClickListener {
	final LbbsUserFeedsActivity activity;

	FeedsOpListener(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchNetData();
	}
}
