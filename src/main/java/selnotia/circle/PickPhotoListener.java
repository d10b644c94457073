/*
 * Dialog button that starts the image picker for a result.
 */
package selnotia.circle;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 图片源“相册”：选中的图片地址由 onActivityResult 的 10001 分支读取。
 */
class PickPhotoListener implements DialogInterface.OnClickListener {
    final CircleInfoActivity activity;

    PickPhotoListener(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The request code 10001 must match the branch in the activity's onActivityResult, or the
        // chosen image will be ignored.
        activity.startActivityForResult(intent, 10001);
    }
}
