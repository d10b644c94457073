/*
 * Opens UserMsgActivity with the speaker of the bound message.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserMsgActivity;

/**
 * “发送私信”：和发言人一对一聊天。
 */
class PrivateMsgClickListener implements View.OnClickListener {
    final CircleMsgActivity activity;
    final CircleMessage msg;

    PrivateMsgClickListener(CircleMsgActivity activity, CircleMessage msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, UserMsgActivity.class);
        i.putExtra("uid", msg.uid);
        i.putExtra("name", msg.name);
        // avatarId is passed under tx_id, the same key the member screens fill from txId.
        i.putExtra("tx_id", msg.avatarId);
        activity.startActivity(i);
    }
}
