/*
 * Runnable that first clears submitting and hides the loading view, then calls handleCreateResult,
 * so both are reset whatever the reply holds.
 */
package selnotia.circle;

import android.view.View;

/**
 * 创建通讯录的回复到达后在界面线程处理。
 */
class CreateResultTask implements Runnable {
    final CircleCreatorActivity activity;

    CreateResultTask(CircleCreatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.submitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleCreateResult();
    }
}
