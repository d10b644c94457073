/*
 * Parses and displays the list, hides loading and clears loadingInFlight, then ends a pull refresh
 * only if one was flagged.
 */
package selnotia.sns;

import android.view.View;

/**
 * 界面线程：解析并显示一页好友请求，结束下拉刷新，允许下一次请求。
 */
class PostRunnable implements Runnable {
	final UserFriendReqListActivity activity;

	PostRunnable(UserFriendReqListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.parseList();
		activity.showList();
		activity.loadingLayout.setVisibility(View.GONE);
		activity.loadingInFlight = false;
		// pendingRefreshComplete is set by the pull-to-refresh listener; it is cleared every time
		// so a later plain load does not close a refresh.
		if (activity.pendingRefreshComplete)
			activity.listView.onRefreshComplete();
		activity.pendingRefreshComplete = false;
	}
}
