/*
 * The footer click forwards to loadNextPage, the same call used by pull refresh, title refresh and
 * retry.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 附近的频道底部的“更多”：取下一页。
 */
class NearbyListLoadMoreListener implements View.OnClickListener {
	final PindaoNearbyListActivity activity;

	NearbyListLoadMoreListener(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNextPage();
	}
}
