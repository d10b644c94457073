/*
 * Clears quitting and hides loadingLayout, then calls handleQuitResult.
 */
package selnotia.circle;

import android.view.View;

/**
 * 退出通讯录的回复到达后在界面线程处理。
 */
class QuitResultTask implements Runnable {
    final CircleInfoViewActivity activity;

    QuitResultTask(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both reset before handling, so the spinner ends whatever the reply holds.
        activity.quitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleQuitResult();
    }
}
