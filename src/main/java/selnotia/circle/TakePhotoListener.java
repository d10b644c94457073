/*
 * Dialog choice that starts the system camera. No EXTRA_OUTPUT is set, so the camera returns the
 * picture in the result intent instead of writing a file; which is ignored.
 */
package selnotia.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 图片源“拍照”：相机把照片放在结果的 "data" 里，由 onActivityResult 的 3023 分支处理。
 */
class TakePhotoListener implements DialogInterface.OnClickListener {
    final CircleInfoActivity activity;

    TakePhotoListener(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3023);
    }
}
