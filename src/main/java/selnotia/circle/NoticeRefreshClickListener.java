/*
 * Clears the notice list and then calls loadNotices.
 */
package selnotia.circle;

import android.view.View;

/**
 * 刷新按钮：清空后重新载入公告。
 */
class NoticeRefreshClickListener implements View.OnClickListener {
    final CircleNoticeActivity activity;

    NoticeRefreshClickListener(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The reset comes first, so the reload fills an emptied list.
        activity.resetList();
        activity.loadNotices();
    }
}
