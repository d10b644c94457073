/*
 * Runs on the UI thread after the upload reply is stored. It clears isSavingImage and hides
 * loadingLayout before handleUploadResult reads the reply.
 */
package selnotia.circle;

import android.view.View;

/**
 * 图标上传的回复到达后在界面线程处理。
 */
class UploadResultRunnable implements Runnable {
    final CircleInfoActivity activity;

    UploadResultRunnable(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.isSavingImage = false;
        activity.loadingLayout.setVisibility(View.GONE);
        activity.handleUploadResult();
    }
}
