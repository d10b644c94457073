/*
 * Positive button of the preview dialog. The which index is ignored, and the choice of image is
 * left to uploadLogo.
 */
package selnotia.circle;

import android.content.DialogInterface;

/**
 * 预览窗口的“上传”：把选好的图片上传为通讯录图标。
 */
class UploadPositiveListener implements DialogInterface.OnClickListener {
    final CircleInfoActivity activity;

    UploadPositiveListener(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.uploadLogo();
    }
}
