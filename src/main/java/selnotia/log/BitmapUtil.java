/*
 * loadBitmap first reads only the image bounds, then asks BitmapUtil3 for a sample size and
 * decodes a smaller copy. It then passes that copy to resize, which scales it with a Matrix to fit
 * inside the box or to cover it and crop the middle.
 */
package selnotia.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 按目标宽高读取、缩放图片。
 */
public class BitmapUtil {

	/**
	 * FIT 整张图缩放到目标框以内；CROP 缩放到盖满目标框，再从中间裁成目标大小。
	 */
	public enum ScaleMode {
		FIT, CROP
	}

	/**
	 * 按目标大小采样读取图片文件，再按 mode 缩放；读不出时返回 null。
	 */
	public static Bitmap loadBitmap(String path, int width, int height, ScaleMode mode) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no pixels and only fills the size fields
		// that the sample-size step reads.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = BitmapUtil3.calculateSampleSize(options, width, height);
		// This must be turned off again, or the second decodeFile would return no bitmap.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		Bitmap result = resize(bitmap, width, height, mode);
		// The sampled bitmap is recycled only when resize made a new one; recycling the bitmap
		// that is returned would leave the caller with unusable pixels.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * 大小已合适时返回原图。
	 */
	public static Bitmap resize(Bitmap src, int width, int height, ScaleMode mode) {
		int w = src.getWidth();
		int h = src.getHeight();
		float sx = (float) width / w;
		float sy = (float) height / h;
		Matrix matrix = new Matrix();
		if (mode == ScaleMode.FIT) {
			// FIT uses the smaller factor, so 400x200 into 100x100 gives a scale of 0.25 and a
			// 100x50 result.
			float scale = Math.min(sx, sy);
			matrix.postScale(scale, scale);
			return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
		}
		float scale = Math.max(sx, sy);
		matrix.postScale(scale, scale);
		// CROP uses the larger factor and cuts out the part of the source that maps onto the box.
		// For 400x200 into 100x100 the scale is 0.5, cw and ch are both 200, and the 200x200
		// region starting at x=100 is scaled down to 100x100.
		int cw = Math.min(w, Math.round(width / scale));
		int ch = Math.min(h, Math.round(height / scale));
		return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
	}
}
