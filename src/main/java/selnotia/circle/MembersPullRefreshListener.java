/*
 * A pull-down on the member list calls requestMembers. The list is not reset before the request.
 */
package selnotia.circle;

import com.markupartist.android.widget.PullToRefreshListView;

/**
 * 下拉刷新：重新载入成员列表。
 */
class MembersPullRefreshListener implements PullToRefreshListView.OnRefreshListener {
    final CircleUsersActivity activity;

    MembersPullRefreshListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The pull header is closed later by MembersResultRunnable.
        activity.requestMembers();
    }
}
