/*
 * Opens LbbsUserHomeActivity for the speaker of the bound message.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 发言人的名字：打开他的个人主页。
 */
class MsgNameClickListener implements View.OnClickListener {
    final CircleMsgActivity activity;
    final CircleMessage msg;

    MsgNameClickListener(CircleMsgActivity activity, CircleMessage msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, LbbsUserHomeActivity.class);
        i.putExtra("uid", msg.uid);
        i.putExtra("name", msg.name);
        // The message's avatarId goes under the key tx_id, the same key the member listeners fill
        // from txId.
        i.putExtra("tx_id", msg.avatarId);
        activity.startActivity(i);
    }
}
