/*
 * Refresh handler that calls fetchNetData on the visitors activity to reload the visitor list.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * “刷新”：从头重新加载浏览记录。
 */
class PostVisitorsRefreshClick implements View.OnClickListener {

    final LbbsPostVisitorsActivity activity;

    PostVisitorsRefreshClick(LbbsPostVisitorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fetchNetData();
    }
}
