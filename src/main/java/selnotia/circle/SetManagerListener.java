/*
 * Dialog-button listener bound to one member when the dialog is built. On any button press it
 * calls requestCheckUser with that member's uid and the activity's circleId.
 */
package selnotia.circle;

import android.content.DialogInterface;

import selnotia.adapter.CircleMember;

/**
 * “设置管理员”：把成员的角色改为 1。
 */
class SetManagerListener implements DialogInterface.OnClickListener {
    final CircleUsersActivity activity;
    final CircleMember user;

    SetManagerListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestCheckUser(user.uid, activity.circleId, "1", "1");
    }
}
