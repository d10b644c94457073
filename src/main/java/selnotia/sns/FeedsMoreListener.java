/*
 * A footer click for "more" or "retry" calls loadFeeds, so both cases use the same next-page load.
 */
package selnotia.sns;

import android.view.View;

/**
 * 列表底部的“更多/重试”：取下一页动态。
 */
class FeedsMoreListener implements View.OnClickListener {
	final UserFeedsActivity activity;

	FeedsMoreListener(UserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadFeeds();
	}
}
