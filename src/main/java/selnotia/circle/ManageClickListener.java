/*
 * Ties one CircleMember to a button and opens the activity's manage dialog for that member.
 */
package selnotia.circle;

import android.view.View;

import selnotia.adapter.CircleMember;

/**
 * 成员名片的“管理”：打开移除/设置管理员的对话框。
 */
class ManageClickListener implements View.OnClickListener {
    final CircleUsersActivity activity;
    /**
     * The member this button acts on. It is fixed when the listener is built.
     */
    final CircleMember user;

    ManageClickListener(CircleUsersActivity activity, CircleMember user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        activity.showManageDialog(user);
    }
}
