/*
 * Dialog button that saves the search box text in searchKeyword and then calls searchCircles with
 * it.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 搜索对话框的“搜索”：记下关键字并在列表里标出名称匹配的通讯录。
 */
class MyCirclesSearchConfirmListener implements DialogInterface.OnClickListener {
    final MyCirclesActivity activity;

    MyCirclesSearchConfirmListener(MyCirclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kept on the activity and passed as is. It is not trimmed, so spaces stay part of the
        // keyword.
        activity.searchKeyword = activity.searchEdit.getText().toString();
        activity.searchCircles(activity.searchKeyword);
    }
}
