/*
 * A pull-down sets refreshing, then clears the circles and loads them again from the start.
 */
package selnotia.circle;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：从第一页重新载入我的通讯录。
 */
class PullRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final MyCirclesActivity activity;

    PullRefreshListener(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // CircleListRefresher reads it to end the pull state.
        activity.refreshing = true;
        // The flag above is set before the load starts, so it is already true whenever the reply
        // arrives.
        activity.clearCircles();
        activity.loadCircles();
    }
}
