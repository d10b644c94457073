/*
 * Starts the camera with an output file in MeFragment.PHOTO_DIR and request code 1.
 */
package com.eltevio.dgc.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照作头像：照片存到相机目录，结果按请求码 1 回到 MeFragment
 */
class TakePhotoClickListener implements DialogInterface.OnClickListener {
    final MeFragment me;

    TakePhotoClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name comes from the current time in milliseconds. It is kept on the fragment so that
        // code handling the result can find the same file.
        me.cameraFileName = System.currentTimeMillis() + ".jpg";
        File dir = new File(MeFragment.PHOTO_DIR);
        // The directory is created first so the camera app has somewhere to write the file.
        dir.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file Uri tells the camera app to save the full-size photo at this path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, me.cameraFileName)));
        me.startActivityForResult(intent, 1);
    }
}
