/*
 * Dialog button that calls quitCircle with the activity's current udid and circleId.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 菜单“退出”确认框的“确定退出”：以当前用户退出这个通讯录。
 */
class MenuQuitConfirmListener implements DialogInterface.OnClickListener {
    final CircleViewActivity activity;

    MenuQuitConfirmListener(CircleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both values are read when the button is clicked, not when the listener is built.
        activity.quitCircle(activity.udid, activity.circleId);
    }
}
