/*
 * Click handler that resets the request list and then loads; unlike the pull refresh, it leaves
 * pendingRefreshComplete unset.
 */
package selnotia.sns;

import android.view.View;

/**
 * 标题栏的刷新：从第一页重新载入好友请求。
 */
class ReqRefreshClickListener implements View.OnClickListener {
	final UserFriendReqListActivity activity;

	ReqRefreshClickListener(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadNextPage();
	}
}
