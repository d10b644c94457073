package selnotia.circle;

import android.view.View;

/**
 * 修改通讯录资料的回复到达后在界面线程处理。
 */
class RefreshTaskRunnable implements Runnable {
    final CircleInfoActivity activity;

    RefreshTaskRunnable(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isSubmitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleModifyResult();
    }
}
