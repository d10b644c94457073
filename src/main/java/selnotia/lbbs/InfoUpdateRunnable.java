/*
 * Clears the loading flag, hides the loading layout, then passes pendingInfo to the view screen's
 * onInfoLoaded.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 频道资料回到界面线程：结束加载状态并显示。
 */
class InfoUpdateRunnable implements Runnable {
	final LbbsViewActivity activity;

	InfoUpdateRunnable(LbbsViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.infoLoading = false;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.onInfoLoaded(activity.pendingInfo);
	}
}
