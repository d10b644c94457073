/*
 * Pull-to-refresh handler that sets refreshing, clears the friends' post list and requests posts;
 * ReloadTask later ends the spinner.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新朋友圈：从第一页重新加载。
 */
class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsFriendsPostsActivity activity;

	RefreshListener(LbbsFriendsPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.resetList();
		activity.requestPosts();
	}
}
