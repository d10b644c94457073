/*
 * Passes each newly selected page index to PhotosPreviewActivity.showIndex, so the position text
 * follows swipes.
 */
package com.ixmerel.tools.activity;

import android.support.v4.view.ViewPager;

/**
 * 翻页时更新“第几张/共几张”。
 */
class PhotoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final PhotosPreviewActivity activity;

    PhotoPageChangeListener(PhotosPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.showIndex(position);
    }
}
