/*
 * Dialog button listener that calls requestCheckUser for the chosen member in the activity's
 * current circle, with role "2" and "1" as the last argument.
 */
package selnotia.circle;

import android.content.DialogInterface;

import selnotia.adapter.CircleMember;

/**
 * “取消管理员”：把管理员的角色改回普通成员 2。
 */
class CancelManagerListener implements DialogInterface.OnClickListener {
    final CircleUsersActivity activity;
    final CircleMember user;

    CancelManagerListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // circleId is read at click time, not when the listener is built.
        activity.requestCheckUser(user.uid, activity.circleId, "2", "1");
    }
}
