/*
 * Hides the loading layout and passes the activity's own lastInfo field to onInfoLoaded; no data
 * travels through this object itself.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 频道资料回到界面线程：结束加载状态并填表。
 */
class LoadInfoRunnable implements Runnable {
	final LbbsEditActivity activity;

	LoadInfoRunnable(LbbsEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.onInfoLoaded(activity.lastInfo);
	}
}
