/*
 * Dialog button listener whose only action is CircleInfoViewActivity.requestQuit, the same call
 * the refresh button retries after a failed quit.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 确认对话框的“确定退出”：发送退出请求。
 */
class ConfirmQuitListener implements DialogInterface.OnClickListener {
    final CircleInfoViewActivity activity;

    ConfirmQuitListener(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestQuit();
    }
}
