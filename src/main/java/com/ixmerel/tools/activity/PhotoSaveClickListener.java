package com.ixmerel.tools.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * “保存”：把当前这张图存成 jpg 到 save_photos_path 目录。
 */
class PhotoSaveClickListener implements View.OnClickListener {

    final PhotosPreviewActivity activity;

    PhotoSaveClickListener(PhotosPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ImageView view = (ImageView) activity.pager.findViewWithTag(activity.pager.getCurrentItem());
        Drawable d = view == null ? null : view.getDrawable();
        if (!(d instanceof BitmapDrawable) || activity.savePath == null) {
            Toast.makeText(activity, "图片还没有加载好", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bmp = ((BitmapDrawable) d).getBitmap();
        File dir = new File(activity.savePath);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            Toast.makeText(activity, "已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
