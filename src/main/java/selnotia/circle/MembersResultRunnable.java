/*
 * Clears membersLoading, hides the loading view and closes the pull header, then hands the reply
 * to handleMembersResult.
 */
package selnotia.circle;

import android.view.View;

/**
 * 成员列表回复到达后在界面线程显示，并结束加载和下拉状态。
 */
class MembersResultRunnable implements Runnable {
    final CircleUsersActivity activity;

    MembersResultRunnable(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // All three indicators are reset before the reply is handled, so they end whatever the
        // reply holds.
        activity.membersLoading = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
        activity.handleMembersResult();
    }
}
