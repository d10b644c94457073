/*
 * Sends a click on the footer's failure status to fetchPage, whereas the refresh controls call
 * getNetData.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class MainFeedsRetryListener implements View.OnClickListener {
	final LbbsMainFeedsActivity activity;

	MainFeedsRetryListener(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.fetchPage();
	}
}
