/*
 * Click handler that calls resetList before loadNextPage, so the next page loaded is the first one
 * again.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新载入。
 */
class GoodFriendsRefreshClickListener implements View.OnClickListener {
	final UserGoodFriendsActivity activity;

	GoodFriendsRefreshClickListener(UserGoodFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadNextPage();
	}
}
