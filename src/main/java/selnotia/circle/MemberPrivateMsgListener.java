/*
 * Opens UserMsgActivity for the bound member, with the same uid, name and tx_id extras that the
 * name listener uses.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.adapter.CircleMember;
import selnotia.sns.UserMsgActivity;

/**
 * 成员名片的“私信”：和他一对一聊天。
 */
class MemberPrivateMsgListener implements View.OnClickListener {
    final CircleUsersActivity activity;
    final CircleMember user;

    MemberPrivateMsgListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, UserMsgActivity.class);
        // The fields are read from the held CircleMember when clicked, not copied at construction,
        // so later edits to it carry through.
        i.putExtra("uid", user.uid);
        i.putExtra("name", user.name);
        i.putExtra("tx_id", user.txId);
        activity.startActivity(i);
    }
}
