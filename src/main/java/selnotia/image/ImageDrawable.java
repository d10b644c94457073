/*
 * Swaps the normal draw for a one-shot reload hook whenever the underlying bitmap has been
 * recycled.
 */
package selnotia.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * 位图可能被缓存回收：画到已回收的位图时不画，交给 reloadWhenRecycled 重新载入（只跑一次）。
 */
public class ImageDrawable extends BitmapDrawable {

	Runnable reloadWhenRecycled = null;

	public ImageDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	public ImageDrawable(Bitmap bitmap, Runnable reloadWhenRecycled) {
		super(bitmap);
		this.reloadWhenRecycled = reloadWhenRecycled;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && bitmap.isRecycled()) {
			Runnable reload = reloadWhenRecycled;
			// Cleared before running, so later draws of the same recycled bitmap skip drawing
			// without calling reload again.
			reloadWhenRecycled = null;
			if (reload != null) {
				reload.run();
			}
			// Drawing a recycled bitmap makes the platform throw, so nothing is drawn here.
			return;
		}
		super.draw(canvas);
	}
}
