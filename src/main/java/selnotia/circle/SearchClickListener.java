/*
 * A click on the search button asks CircleListActivity to show its search dialog.
 */
package selnotia.circle;

import android.view.View;

/**
 * 搜索按钮：打开在已载入的列表里按名称查找的对话框。
 */
class SearchClickListener implements View.OnClickListener {
    final CircleListActivity activity;

    SearchClickListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSearchDialog();
    }
}
