/*
 * Click handler that calls loadNextPage without a reset, so paging continues from the activity's
 * current position.
 */
package selnotia.sns;

import android.view.View;

/**
 * 朋友列表底部的“更多/重试”：载入下一页。
 */
class GoodFriendsMoreListener implements View.OnClickListener {
	final UserGoodFriendsActivity activity;

	GoodFriendsMoreListener(UserGoodFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadNextPage();
	}
}
