/*
 * View click listener that dismisses userInfoDialog, then calls deleteNotice with the captured
 * notice's noticeId.
 */
package selnotia.circle;

import android.view.View;

/**
 * 公告窗口的“删除”（创建者、管理员可见）：关掉窗口并删除这条公告。
 */
class DeleteNoticeClickListener implements View.OnClickListener {
    final CircleNoticeActivity activity;
    final CircleNotice notice;

    DeleteNoticeClickListener(CircleNoticeActivity activity, CircleNotice notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the request, so the dialog is gone whether or not the delete succeeds.
        activity.userInfoDialog.dismiss();
        activity.deleteNotice(notice.noticeId);
    }
}
