package selnotia.circle;

import android.view.View;

/**
 * 成员列表回复到达后在界面线程显示，并结束加载和下拉状态。
 */
class PindaoStore implements Runnable {
    final CircleUsersActivity activity;

    PindaoStore(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.membersLoading = false;
        activity.loadingView.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
        activity.handleMembersResult();
    }
}
