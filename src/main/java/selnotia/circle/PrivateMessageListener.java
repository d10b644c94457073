/*
 * Opens UserMsgActivity with the poster of the bound notice.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserMsgActivity;

/**
 * 公告的“私信”：和发布人一对一聊天。
 */
class PrivateMessageListener implements View.OnClickListener {
    final CircleNoticeActivity activity;
    final CircleNotice notice;

    PrivateMessageListener(CircleNoticeActivity activity, CircleNotice notice) {
        this.activity = activity;
        this.notice = notice;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, UserMsgActivity.class);
        // Only uid and name are passed. No tx_id extra is added, unlike in
        // PrivateMsgClickListener.
        i.putExtra("uid", notice.userId);
        i.putExtra("name", notice.name);
        activity.startActivity(i);
    }
}
