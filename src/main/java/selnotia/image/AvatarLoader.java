/*
 * Specializes the bitmap cache for 100x100 avatars, stored under img_tx_100 and fetched from the
 * avatar URL resource, with a default image resized and rounded at construction.
 */
package selnotia.image;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.koudaits.R;
import selnotia.log.BitmapUtil2;

public class AvatarLoader extends BitmapCache {

	public AvatarLoader(Context context) {
		super(context);
		imageBaseUrl = context.getString(R.string.user_tx_url);
		cacheDirName = "img_tx_100";
		reqWidth  = 100;
		reqHeight = 100;
		defaultBitmap = loadResourceBitmap(R.drawable.nm);
        defaultBitmap = BitmapUtil2.toRoundCorner(BitmapUtil2.resize(defaultBitmap, reqWidth, reqHeight), roundRadius);
        // Cached as the rounded entry for the id default-img.
        cacheBitmap("round_img:default-img", defaultBitmap);
	}

	public Bitmap loadAvatar(String imgFileName, ImageCallback callback) {
		return super.loadImage(imgFileName, callback);
	}
}
