/*
 * Image-load listener for the post view. On each completed load it sets the target view's
 * background to white, lets the base listener finish, then appends the bitmap to shareBitmaps. The
 * share callback uses the first entry of that list, so the list follows load-completion order.
 */
package selnotia.lbbs;

import android.graphics.Bitmap;
import android.view.View;

import com.ixmerel.tools.bitmap.core.ImageLoadInfo;
import com.ixmerel.tools.bitmap.callback.BaseImageLoadListener;
import com.ixmerel.tools.bitmap.callback.ImageFailReason;

import selnotia.koudaits.R;

class ShowImageCallback extends BaseImageLoadListener {

    final LbbsPostViewActivity activity;

    ShowImageCallback(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadCompleted(View view, String imageUri, Bitmap bitmap, ImageLoadInfo loadedFrom, ImageFailReason failReason) {
        view.setBackgroundResource(R.color.white);
        super.onLoadCompleted(view, imageUri, bitmap, loadedFrom, failReason);
        activity.shareBitmaps.add(bitmap);
    }
}
