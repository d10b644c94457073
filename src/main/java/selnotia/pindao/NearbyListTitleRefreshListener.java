/*
 * Does the same reset and first-page load as pull refresh, but leaves the refreshing flag
 * unchanged.
 */
package selnotia.pindao;

import android.view.View;

/**
 * 附近的频道标题栏的刷新：清空列表，从第一页取起。
 */
class NearbyListTitleRefreshListener implements View.OnClickListener {
	final PindaoNearbyListActivity activity;

	NearbyListTitleRefreshListener(PindaoNearbyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadNextPage();
	}
}
