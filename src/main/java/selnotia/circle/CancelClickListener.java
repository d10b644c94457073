/*
 * Dialog button listener that only dismisses its dialog; no request is sent and the member's role
 * stays as it was.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 管理对话框的“取消”：关掉对话框，什么也不改。
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final CircleUsersActivity activity;

    CancelClickListener(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
