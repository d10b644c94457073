/*
 * A pull-down on the notice list calls loadNotices.
 */
package selnotia.circle;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：重新载入公告。
 */
class NoticeRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final CircleNoticeActivity activity;

    NoticeRefreshListener(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Unlike NoticeRefreshClickListener, this does not call resetList before loading.
        activity.loadNotices();
    }
}
