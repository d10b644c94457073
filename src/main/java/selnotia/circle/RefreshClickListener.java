/*
 * A click on the refresh button calls loadMembers on the review screen.
 */
package selnotia.circle;

import android.view.View;

/**
 * 刷新按钮：重新载入待审核的加入请求。
 */
class RefreshClickListener implements View.OnClickListener {
    final CircleCheckUserActivity activity;

    RefreshClickListener(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadMembers();
    }
}
