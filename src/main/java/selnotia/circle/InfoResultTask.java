/*
 * Runnable that hides the loading view before handleInfoResult runs, so the view is hidden for
 * success and failure replies alike.
 */
package selnotia.circle;

import android.view.View;

/**
 * 通讯录资料的回复到达后在界面线程显示。
 */
class InfoResultTask implements Runnable {
    final CircleInfoViewActivity activity;

    InfoResultTask(CircleInfoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleInfoResult();
    }
}
