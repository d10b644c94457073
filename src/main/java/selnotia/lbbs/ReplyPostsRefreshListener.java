/*
 * Pull-to-refresh handler for replied posts: it sets refreshing, resets state and calls loadPosts.
 */
package selnotia.lbbs;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新参与的话题：从第一页重新加载。
 */
class ReplyPostsRefreshListener implements PullToRefreshListView.OnRefreshListener {
	final LbbsUserReplyPostsActivity activity;

	ReplyPostsRefreshListener(LbbsUserReplyPostsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshing = true;
		activity.resetState();
		activity.loadPosts();
	}
}
