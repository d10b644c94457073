/*
 * Title-bar refresh click that calls resetState before loadNextPage, so loading restarts.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：从头加载。
 */
class LbsBbsTitleRefreshListener implements View.OnClickListener {
	final LbsBbsActivity activity;

	LbsBbsTitleRefreshListener(LbsBbsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Unlike the pull handler, this leaves refreshPending unset, so the updater skips
		// onRefreshComplete.
		activity.resetState();
		activity.loadNextPage();
	}
}
