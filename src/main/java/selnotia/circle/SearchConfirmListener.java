/*
 * Dialog button that saves the input text in searchText and then calls filterItems with it.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 查找对话框的“搜索”：在已载入的列表里标出名称匹配的通讯录。
 */
class SearchConfirmListener implements DialogInterface.OnClickListener {
    final CircleListActivity activity;

    SearchConfirmListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Not trimmed, unlike SearchButtonListener, so spaces typed in the box stay part of the
        // match text.
        activity.searchText = activity.searchInput.getText().toString();
        activity.filterItems(activity.searchText);
    }
}
