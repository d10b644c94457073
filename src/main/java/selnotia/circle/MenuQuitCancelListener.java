/*
 * Dialog button that only dismisses its own dialog. Nothing is sent and no activity state changes.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 菜单“退出”确认框的“取消”：留在通讯录里。
 */
class MenuQuitCancelListener implements DialogInterface.OnClickListener {
    final CircleViewActivity activity;

    MenuQuitCancelListener(CircleViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
