/*
 * Saves the picture on the page now shown. It finds the page view by the pager's current item as
 * tag and passes that view's drawable and the activity's save path to PhotoSaveUtil.
 */
package com.ixmerel.tools.activity;

import android.view.View;
import android.widget.ImageView;

import com.eltevio.dgc.util.PhotoSaveUtil;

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
        // If no page carries that tag, null is passed as the drawable.
        PhotoSaveUtil.save(activity, view == null ? null : view.getDrawable(), activity.savePath);
    }
}
