/*
 * Clears requestSent, hides loadingLayout and closes the pull header, then calls parseMembers.
 */
package selnotia.circle;

import android.view.View;

/**
 * 待审核列表回复到达后在界面线程显示，并结束加载和下拉状态。
 */
class ReloadRunnable implements Runnable {
    final CircleCheckUserActivity activity;

    ReloadRunnable(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The indicators end before parsing, so they stop even for an empty reply.
        activity.requestSent = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
        activity.parseMembers();
    }
}
