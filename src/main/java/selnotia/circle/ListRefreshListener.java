/*
 * Handles a pull-down gesture by setting refreshPending and then clearing and reloading the list
 * through the activity.
 */
package selnotia.circle;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：从第一页重新载入通讯录列表。
 */
class ListRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final CircleListActivity activity;

    ListRefreshListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // ScrollRefreshTask reads it to end the pull state.
        activity.refreshPending = true;
        // The flag is set before loadMore, so it is already true whenever the reply task checks
        // it.
        activity.resetList();
        activity.loadMore();
    }
}
