/*
 * Opens LbbsUserHomeActivity for the user who posted the bound notice.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 公告发布人的名字：打开他的个人主页。
 */
class NoticeNameClickListener implements View.OnClickListener {
    final CircleNoticeActivity activity;
    final CircleNotice notice;

    NoticeNameClickListener(CircleNoticeActivity activity, CircleNotice notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, LbbsUserHomeActivity.class);
        // Only uid and name are passed. Unlike the member and message listeners, no tx_id extra is
        // set here.
        i.putExtra("uid", notice.userId);
        i.putExtra("name", notice.name);
        activity.startActivity(i);
    }
}
