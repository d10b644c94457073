/*
 * On pull-down, marks the user list as refreshing, empties it and loads the first page again.
 */
package selnotia.sns;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：从第一页重新搜索。
 */
class UserListRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final UserListActivity activity;

	UserListRefreshListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// The flag is set first so that UserListUpdateTask ends the pull animation once the
		// results are shown.
		activity.refreshing = true;
		activity.resetList();
		activity.loadMore();
	}
}
