/*
 * Handles a click on the list screen by calling resetList and then loadMore on the owning
 * CircleListActivity.
 */
package selnotia.circle;

import android.view.View;

/**
 * 刷新按钮：清空后从第一页重新载入通讯录列表。
 */
class ListRefreshClickListener implements View.OnClickListener {
    final CircleListActivity activity;

    ListRefreshClickListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs before loadMore, so the load does not add to the rows already shown.
        activity.resetList();
        activity.loadMore();
    }
}
