package selnotia.circle;

import android.view.View;

/**
 * 收到“我的通讯录”列表后在界面线程解析、显示，并结束加载状态。
 */
class CircleListRefresher implements Runnable {
    final MyCirclesActivity activity;

    CircleListRefresher(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.parseCircles();
        // showCircles writes the cache only while loadingMore is still set, so it is cleared after.
        activity.showCircles();
        activity.loadingLayout.setVisibility(View.GONE);
        activity.loadingMore = false;
        if (activity.refreshing) activity.circleListView.onRefreshComplete();
        activity.refreshing = false;
    }
}
