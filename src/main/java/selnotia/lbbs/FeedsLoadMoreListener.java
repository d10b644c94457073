/*
 * Footer click after a failed page that calls reloadData instead of restarting from the top.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部状态：重试这一页。
 */
class FeedsLoadMoreListener implements View.OnClickListener {
	final LbbsUserFeedsActivity activity;

	FeedsLoadMoreListener(LbbsUserFeedsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reloadData();
	}
}
