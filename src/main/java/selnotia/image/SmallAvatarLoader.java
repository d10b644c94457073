/*
 * Specializes the bitmap cache for 32x32 avatars under img_tx_32, with an unrounded default image
 * and no loader method of its own.
 */
package selnotia.image;

import android.content.Context;

import selnotia.koudaits.R;

public class SmallAvatarLoader extends BitmapCache {

	public SmallAvatarLoader(Context context) {
		super(context);
		imageBaseUrl = context.getString(R.string.user_small_tx_url);
		cacheDirName = "img_tx_32";
		reqWidth  = 32;
		reqHeight = 32;
		defaultBitmap = loadResourceBitmap(R.drawable.nm);
	}

}
