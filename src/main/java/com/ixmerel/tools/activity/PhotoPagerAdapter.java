/*
 * Supplies the preview pager's pages: one TouchImageView per entry of the activity's photos list.
 * Each view is loaded from the entry's origin_path through one ImageLoader and removed again when
 * the pager drops it.
 */
package com.ixmerel.tools.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.touch.TouchImageView;
import com.ixmerel.tools.bitmap.ImageLoader;

/**
 * 每页一张可缩放的图，按原图地址加载。
 */
class PhotoPagerAdapter extends PagerAdapter {

    final PhotosPreviewActivity activity;
    final ImageLoader imageLoader;

    PhotoPagerAdapter(PhotosPreviewActivity activity) {
        this.activity = activity;
        this.imageLoader = new ImageLoader(activity);
    }

    @Override
    public int getCount() {
        // Reads the activity's list on every call, so photos must be set before the adapter is
        // attached.
        return activity.photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity matches a page to
        // its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView view = new TouchImageView(activity);
        // PhotoSaveClickListener finds the current page through this position tag with
        // findViewWithTag.
        view.setTag(position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageLoader.display(view, activity.photos.get(position).getOrigin_path());
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
