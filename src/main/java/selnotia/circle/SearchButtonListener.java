/*
 * Reads and trims the keyword, switches search mode, then reloads the list from scratch.
 */
package selnotia.circle;

import android.view.View;

/**
 * 关键字旁的“搜索”：有关键字时向服务器搜索通讯录，空关键字回到未加入的通讯录列表。
 */
class SearchButtonListener implements View.OnClickListener {
    final CircleListActivity activity;

    SearchButtonListener(CircleListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.keyword = activity.keyEdit.getText().toString().trim();
        // For example, "  abc " becomes "abc", so search mode is on. A keyword of spaces only
        // trims to length 0, so search mode is off.
        activity.setSearchMode(activity.keyword.length() > 0);
        activity.resetList();
        activity.loadMore();
    }
}
