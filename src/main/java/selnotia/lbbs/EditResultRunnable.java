/*
 * UI-thread step after a post save that hides loadingLayout before handleResult acts on the stored
 * result.
 */
package selnotia.lbbs;

import android.view.View;

/**
 * 在界面线程显示保存帖子的结果。
 */
class EditResultRunnable implements Runnable {

    final LbbsPostEditActivity activity;

    EditResultRunnable(LbbsPostEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleResult();
    }
}
