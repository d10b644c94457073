/*
 * Click handler that dismisses the activity's loading dialog, then calls loadNextPage to retry
 * loading posts.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点加载框、失败状态或“刷新”：关掉加载框，重试。
 */
class LbsBbsClickListener implements View.OnClickListener {
	final LbsBbsActivity activity;

	LbsBbsClickListener(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadingDialog.dismiss();
		activity.loadNextPage();
	}
}
