/*
 * Retry calls loadNextPage without resetList, so rows that are already loaded stay in the list.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 取附近的频道失败后点重试：再取这一页。
 */
class NearbyListRetryClickListener implements View.OnClickListener {
	final PindaoNearbyListActivity activity;

	NearbyListRetryClickListener(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNextPage();
	}
}
