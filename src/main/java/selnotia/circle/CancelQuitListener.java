/*
 * Dialog button listener that dismisses the quit confirmation of CircleInfoViewActivity without
 * calling requestQuit, so no quit request is sent.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 确认对话框的“取消”：留在通讯录里。
 */
class CancelQuitListener implements DialogInterface.OnClickListener {
    final CircleInfoViewActivity activity;

    CancelQuitListener(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
