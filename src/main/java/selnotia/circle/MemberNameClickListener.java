package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.adapter.CircleMember;
import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 成员名片上的名字：打开他的个人主页。
 */
class MemberNameClickListener implements View.OnClickListener {
    /**
     * Opens LbbsUserHomeActivity for the bound member, passing the extras uid, name and tx_id.
     */
    final CircleUsersActivity activity;
    final CircleMember user;

    MemberNameClickListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, LbbsUserHomeActivity.class);
        // The values are read from user at click time, so any change made to that member object
        // after the listener was built shows up here.
        i.putExtra("uid", user.uid);
        i.putExtra("name", user.name);
        i.putExtra("tx_id", user.txId);
        activity.startActivity(i);
    }
}
