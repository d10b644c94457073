/*
 * A pull-down calls loadMembers. ReloadRunnable closes the pull header later.
 */
package selnotia.circle;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：重新载入待审核的加入请求。
 */
class RefreshListener implements PullToRefreshListView.OnRefreshListener {
    final CircleCheckUserActivity activity;

    RefreshListener(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadMembers();
    }
}
