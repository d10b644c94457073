/*
 * Click handler that resets the request list and then loads, like the title refresh, leaving
 * pendingRefreshComplete unset.
 */
package selnotia.sns;

import android.view.View;

/**
 * 加载失败后的“刷新”：从第一页重新载入好友请求。
 */
class RetryClickListener implements View.OnClickListener {
	final UserFriendReqListActivity activity;

	RetryClickListener(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.resetList();
		activity.loadNextPage();
	}
}
