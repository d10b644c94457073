/*
 * One-method callback that receives the Bitmap once loading finishes.
 */
package selnotia.image;

import android.graphics.Bitmap;

public interface ImageCallback {
	void onImageLoaded(Bitmap bitmap);
}
