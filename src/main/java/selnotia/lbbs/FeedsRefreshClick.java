/*
 * Re-runs LbbsUserFeedsActivity.fetchNetData on each click of the view, with no other state
 * change.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class FeedsRefreshClick implements View.OnClickListener {
	final LbbsUserFeedsActivity activity;

	FeedsRefreshClick(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchNetData();
	}
}
