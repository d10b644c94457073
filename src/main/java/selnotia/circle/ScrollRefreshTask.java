/*
 * Merges the reply, redraws the list and then clears the loading state.
 */
package selnotia.circle;

import android.view.View;

/**
 * 一页通讯录到达后在界面线程并入列表、显示，并结束加载和下拉状态。
 */
class ScrollRefreshTask implements Runnable {
    final CircleListActivity activity;

    ScrollRefreshTask(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handleListResult();
        activity.refreshList();
        activity.loading = false;
        activity.loadingLayout.setVisibility(View.GONE);
        // The header closes only when a pull started this load. The flag is cleared in every case,
        // so a later button load will not close it.
        if (activity.refreshPending) activity.listView.onRefreshComplete();
        activity.refreshPending = false;
    }
}
