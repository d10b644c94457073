/*
 * Sets the given drawable as the background of the callback's view. It is meant to run on the UI
 * thread, where views may be changed.
 */
package selnotia.lbbs;

import android.graphics.drawable.Drawable;

/**
 * 在界面线程把加载好的图设为视图背景。
 */
class ViewBackgroundRunnable implements Runnable {

    final LbbsPostViewActivity.ImageViewCallback callback;
    final Drawable drawable;

    ViewBackgroundRunnable(LbbsPostViewActivity.ImageViewCallback callback, Drawable drawable) {
        this.callback = callback;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        callback.view.setBackgroundDrawable(drawable);
    }
}
