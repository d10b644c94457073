/*
 * Clears loading and hides the loading view, then has parseShops build the rows from the stored
 * result.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 界面线程里显示刚取到的生活频道。
 */
class ShopSyncRunnable implements Runnable {
	final PindaoJiaLifeFuncActivity activity;

	ShopSyncRunnable(PindaoJiaLifeFuncActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loading = false;
		activity.loadingView.setVisibility(View.GONE);
		activity.parseShops();
	}
}
