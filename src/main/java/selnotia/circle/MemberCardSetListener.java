/*
 * Dialog button that opens MyCardActivity with the boolean extra user_start set to true.
 * CircleUsersActivity stays open underneath and is not finished.
 */
package selnotia.circle;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 没有名片时的“设置”：去编辑我的名片。
 */
class MemberCardSetListener implements DialogInterface.OnClickListener {
    final CircleUsersActivity activity;

    MemberCardSetListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, MyCardActivity.class);
        i.putExtra("user_start", true);
        activity.startActivity(i);
    }
}
