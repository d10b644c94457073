/*
 * View click listener that dismisses CircleCheckUserActivity's dialog without calling submitCheck,
 * so this request stays unanswered.
 */
package selnotia.circle;

import android.view.View;

/**
 * 审核窗口的“取消”：关掉窗口，不处理这条请求。
 */
class CheckCancelClickListener implements View.OnClickListener {
    final CircleCheckUserActivity activity;

    CheckCancelClickListener(CircleCheckUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
