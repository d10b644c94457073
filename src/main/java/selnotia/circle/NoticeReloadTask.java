/*
 * Clears loading, hides loadingLayout and closes the pull header, then calls onListResult.
 */
package selnotia.circle;

import android.view.View;

/**
 * 公告列表回复到达后在界面线程显示，并结束加载和下拉状态。
 */
class NoticeReloadTask implements Runnable {
    final CircleNoticeActivity activity;

    NoticeReloadTask(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // These are reset before the reply is handled, so the indicators end even when the reply
        // is empty.
        activity.loading = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.listView.onRefreshComplete();
        activity.onListResult();
    }
}
