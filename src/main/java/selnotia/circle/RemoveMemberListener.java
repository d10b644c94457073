/*
 * Dialog button that asks to remove the bound member.
 */
package selnotia.circle;

import android.content.DialogInterface;

import selnotia.adapter.CircleMember;

/**
 * “移除该成员”：check 为 2（不再保留）；成功后只在本地删掉这一行。
 */
class RemoveMemberListener implements DialogInterface.OnClickListener {
    final CircleUsersActivity activity;
    final CircleMember user;

    RemoveMemberListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before the request is sent, so the result handling knows a success should drop this
        // row.
        activity.removeOnSuccess = true;
        // Adding user.flag to a string literal turns flag into its text form, for example 1
        // becomes "1". The last argument is "2".
        activity.requestCheckUser(user.uid, activity.circleId, "" + user.flag, "2");
    }
}
