/*
 * The refresh button calls reload on UserFeedsActivity and does nothing else on each click.
 */
package selnotia.sns;

import android.view.View;

/**
 * 刷新：清空后从第一页重新载入动态。
 */
class FeedsReloadListener implements View.OnClickListener {
	final UserFeedsActivity activity;

	FeedsReloadListener(UserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reload();
	}
}
