/*
 * Serves two roles: as the view click listener it builds a confirmation dialog, and as that
 * dialog's button listener it sends the approval through submitCheck. The same instance is
 * registered on the dialog buttons, so member and tips come from the row that was tapped.
 */
package selnotia.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import selnotia.adapter.CircleMember;

/**
 * “通过”：先问以什么身份加入（创建者可选设为管理员），再以 check 1 提交。
 */
class CheckPassClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final CircleCheckUserActivity activity;
    final String tips;
    final CircleMember member;

    CheckPassClickListener(CircleCheckUserActivity activity, String tips, CircleMember member) {
        this.activity = activity;
        this.tips = tips;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
            .setTitle("通过" + member.name + "的加入请求")
            .setMessage(tips)
            .setPositiveButton("普通成员", this);
        // Only a role of 0 gets the neutral button, so any other reviewer can approve only as role
        // "2".
        if (activity.role == 0) b.setNeutralButton("设为管理员", this);
        b.setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The neutral button gives "1" and the positive button "2"; the negative button has no
        // listener, so it never reaches this method.
        String flag = which == DialogInterface.BUTTON_NEUTRAL ? "1" : "2";
        activity.submitCheck(member.uid, activity.circleId, flag, "1");
    }
}
