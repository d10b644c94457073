/*
 * Runs on ImageLoader's thread pool. It fetches the bitmap for the url and, if one comes back,
 * posts an ImageShowTask to the view so the bitmap is applied on the view's thread.
 */
package com.ixmerel.tools.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 后台下载一张图，交回界面线程显示
 */
class ImageLoadTask implements Runnable {
    final ImageView view;
    final String url;

    ImageLoadTask(ImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        Bitmap bitmap = ImageLoader.loader.loadBitmap(url);
        // A null bitmap posts nothing, and the view's pending entry stays.
        if (bitmap != null) {
            view.post(new ImageShowTask(view, url, bitmap));
        }
    }
}
