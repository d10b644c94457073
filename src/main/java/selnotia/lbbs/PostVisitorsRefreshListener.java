/*
 * Footer retry handler that calls requestVisitors directly, skipping the loadingMore check that
 * the load-more handler makes.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 加载失败时点底部：重试这一页。
 */
class PostVisitorsRefreshListener implements View.OnClickListener {

    final LbbsPostVisitorsActivity activity;

    PostVisitorsRefreshListener(LbbsPostVisitorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestVisitors();
    }
}
