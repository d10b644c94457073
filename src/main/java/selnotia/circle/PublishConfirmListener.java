/*
 * A click on the confirm button passes audioRecord's text to publishNotice.
 */
package selnotia.circle;

import android.view.View;

/**
 * 发布窗口的“确定”：发布输入的公告文字和录好的语音。
 */
class PublishConfirmListener implements View.OnClickListener {
    final CircleNoticeActivity activity;

    PublishConfirmListener(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is read when the button is clicked.
        activity.publishNotice(activity.audioRecord.getText());
    }
}
