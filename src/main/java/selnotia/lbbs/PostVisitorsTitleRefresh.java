/*
 * Title-bar handler that calls fetchNetData, the same reload that PostVisitorsRefreshClick
 * triggers.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 标题栏的刷新：从头重新加载浏览记录。
 */
class PostVisitorsTitleRefresh implements View.OnClickListener {

    final LbbsPostVisitorsActivity activity;

    PostVisitorsTitleRefresh(LbbsPostVisitorsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fetchNetData();
    }
}
