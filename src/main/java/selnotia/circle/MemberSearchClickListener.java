/*
 * Reads the key field and asks the activity to filter its members by that text.
 */
package selnotia.circle;

import android.view.View;

/**
 * 搜索按钮：按输入的关键字标出名字匹配的成员。
 */
class MemberSearchClickListener implements View.OnClickListener {
    final CircleUsersActivity activity;

    MemberSearchClickListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Not trimmed, unlike SearchButtonListener, so leading or trailing spaces stay in the key
        // that filterUsers gets.
        activity.searchKey = activity.keyView.getText().toString();
        activity.filterUsers(activity.searchKey);
    }
}
