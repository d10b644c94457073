/*
 * Runs on the UI thread after the info request returns. It ends the loading state before the
 * activity reads and shows the stored reply.
 */
package selnotia.circle;

import android.view.View;

/**
 * 通讯录资料的回复到达后在界面线程显示。
 */
class UiTaskRunnable implements Runnable {
    final CircleInfoActivity activity;

    UiTaskRunnable(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isLoading = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleInfoResult();
    }
}
