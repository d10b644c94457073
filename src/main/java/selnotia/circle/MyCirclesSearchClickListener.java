/*
 * A click on the search button asks MyCirclesActivity to show its search dialog.
 */
package selnotia.circle;

import android.view.View;

/**
 * 搜索按钮：打开按名称搜索我的通讯录的对话框。
 */
class MyCirclesSearchClickListener implements View.OnClickListener {
    final MyCirclesActivity activity;

    MyCirclesSearchClickListener(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSearchDialog();
    }
}
