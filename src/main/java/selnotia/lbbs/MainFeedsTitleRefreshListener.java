/*
 * Sends title-bar refresh clicks to getNetData; unlike the pull-to-refresh listener, it does not
 * set the refreshing flag first.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新。
 */
class MainFeedsTitleRefreshListener implements View.OnClickListener {
	final LbbsMainFeedsActivity activity;

	MainFeedsTitleRefreshListener(LbbsMainFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.getNetData();
	}
}
