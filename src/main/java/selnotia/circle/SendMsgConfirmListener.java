/*
 * Hands the current text of audioRecord to CircleMsgActivity.sendMessage on click; the listener
 * holds nothing but the activity reference.
 */
package selnotia.circle;

import android.view.View;

/**
 * 发言窗口的“确定”：发送输入的文字和录好的语音。
 */
class SendMsgConfirmListener implements View.OnClickListener {
    final CircleMsgActivity activity;

    SendMsgConfirmListener(CircleMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendMessage(activity.audioRecord.getText());
    }
}
