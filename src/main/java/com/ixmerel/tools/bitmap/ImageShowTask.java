/*
 * Applies a downloaded bitmap to its view only if the view's latest request is still this url, and
 * clears that request when it does.
 */
package com.ixmerel.tools.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 界面线程上显示下载好的图，ImageView 已改等别的地址时不显示
 */
class ImageShowTask implements Runnable {
    final ImageView view;
    final String url;
    final Bitmap bitmap;

    ImageShowTask(ImageView view, String url, Bitmap bitmap) {
        this.view = view;
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        synchronized (ImageLoader.pending) {
            // Example: display(v, A) then display(v, B); if A finishes first, the map holds B, so
            // A's bitmap is dropped. With two requests for the same url, the first to arrive
            // removes the entry and the second is skipped.
            if (!url.equals(ImageLoader.pending.get(view))) {
                return;
            }
            ImageLoader.pending.remove(view);
        }
        // Set after leaving the lock, so the bitmap update does not hold up other tasks.
        view.setImageBitmap(bitmap);
    }
}
