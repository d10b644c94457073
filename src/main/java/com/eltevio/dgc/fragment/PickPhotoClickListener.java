/*
 * Opens the system picker on external images. Request code 2, distinct from the camera's 1, lets
 * the fragment's result handler tell which source the image came from.
 */
package com.eltevio.dgc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * 从相册选头像，结果按请求码 2 回到 MeFragment
 */
class PickPhotoClickListener implements DialogInterface.OnClickListener {
    final MeFragment me;

    PickPhotoClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        me.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }
}
