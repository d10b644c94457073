/*
 * Sends a click on the failure view's refresh control to getNetData, the same call the title-bar
 * refresh makes.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败后点“刷新”。
 */
class MainFeedsRefreshClickListener implements View.OnClickListener {
	final LbbsMainFeedsActivity activity;

	MainFeedsRefreshClickListener(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.getNetData();
	}
}
