/*
 * A click on the send button asks CircleMsgActivity to show its send dialog.
 */
package selnotia.circle;

import android.view.View;

/**
 * “发言”按钮：打开文字/语音发言窗口。
 */
class SendButtonClickListener implements View.OnClickListener {
    final CircleMsgActivity activity;

    SendButtonClickListener(CircleMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSendDialog();
    }
}
