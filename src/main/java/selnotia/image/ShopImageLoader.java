/*
 * Specializes the bitmap cache with the shop image URL and img_wh32 directory, keeping the
 * inherited 120x120 request; loadShopImage simply delegates to loadImage.
 */
package selnotia.image;

import android.content.Context;
import android.graphics.Bitmap;

import selnotia.koudaits.R;

public class ShopImageLoader extends BitmapCache {


	public ShopImageLoader(Context context) {
		super(context);
		imageBaseUrl = context.getResources().getString(R.string.shop_show_img_url);
		cacheDirName = "img_wh32";
		defaultBitmap = loadResourceBitmap(R.drawable.shop_service_g_1);
	}

	public Bitmap loadShopImage(String imgFileName, ImageCallback callback) {
		return super.loadImage(imgFileName, callback);
	}

}
