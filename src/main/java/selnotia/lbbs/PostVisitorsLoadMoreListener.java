/*
 * Footer handler that sets loadingMore and then requests the next page of visitors.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 点底部“更多”：加载下一页浏览记录（正在加载时不重复发）。
 */
class PostVisitorsLoadMoreListener implements View.OnClickListener {

    final LbbsPostVisitorsActivity activity;

    PostVisitorsLoadMoreListener(LbbsPostVisitorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps send nothing more until loadingMore is false again.
        if (activity.loadingMore)
            return;
        activity.loadingMore = true;
        activity.requestVisitors();
    }
}
