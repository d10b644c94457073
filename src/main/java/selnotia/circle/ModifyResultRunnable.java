/*
 * Clears isSubmitting and hides loadingLayout, then calls handleModifyResult.
 */
package selnotia.circle;

import android.view.View;

/**
 * 修改通讯录资料的回复到达后在界面线程处理。
 */
class ModifyResultRunnable implements Runnable {
    final CircleInfoActivity activity;

    ModifyResultRunnable(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both reset before handling, so the spinner ends whatever the reply holds.
        activity.isSubmitting = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleModifyResult();
    }
}
