/*
 * A click on the refresh button calls requestMembers on the members screen.
 */
package selnotia.circle;

import android.view.View;

/**
 * 刷新按钮：重新载入成员列表。
 */
class MembersRefreshClickListener implements View.OnClickListener {
    final CircleUsersActivity activity;

    MembersRefreshClickListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestMembers();
    }
}
