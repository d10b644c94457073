/*
 * Click listener that only delegates to CircleNoticeActivity.showPublishDialog and keeps no state
 * beyond the activity reference.
 */
package selnotia.circle;

import android.view.View;

/**
 * “发布公告”按钮：打开文字/语音输入窗口。
 */
class SetNoticeClickListener implements View.OnClickListener {
    final CircleNoticeActivity activity;

    SetNoticeClickListener(CircleNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showPublishDialog();
    }
}
