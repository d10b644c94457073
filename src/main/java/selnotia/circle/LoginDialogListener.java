/*
 * Dialog button handler that starts UserLoginActivity from the activity it was built with. It
 * ignores the dialog and which arguments.
 */
package selnotia.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import selnotia.basic.UserLoginActivity;

/**
 * “请先登录帐号”对话框的“确定”：打开登录页面。
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
    /**
     * Typed as a plain Activity, so any activity can pass itself in and reuse this listener.
     */
    final Activity activity;

    LoginDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
