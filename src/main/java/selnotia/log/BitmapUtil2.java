/*
 * Static bitmap helpers that each return a new bitmap. toRoundCorner and toAvatarBitmap work the
 * same way: they draw an anti-aliased shape on a blank ARGB_8888 canvas, then draw the source over
 * it in SRC_IN mode, so only the pixels inside the shape remain and the rest stay transparent.
 */
package selnotia.log;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 图片缩放、圆角、圆形头像。
 */
public class BitmapUtil2 {

	/**
	 * 缩放成正好 width x height。
	 */
	public static Bitmap resize(Bitmap src, int width, int height) {
		// Each axis is scaled on its own, so the aspect ratio is not kept: 400x200 to 100x100
		// squashes the image sideways.
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/**
	 * 四角按 radius 像素裁圆。
	 */
	public static Bitmap toRoundCorner(Bitmap src, float radius) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// The rounded rectangle has to be drawn before this mode is set. SRC_IN then keeps the
		// source only where that shape is, leaving the corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return out;
	}

	/**
	 * 取中间的正方形，缩放成 size x size 的圆形头像。
	 */
	public static Bitmap toAvatarBitmap(Bitmap src, int size) {
		// The square is taken from the center of the longer side. For 300x200 the side is 200, and
		// the source rect is (50, 0, 250, 200).
		int side = Math.min(src.getWidth(), src.getHeight());
		Rect from = new Rect((src.getWidth() - side) / 2, (src.getHeight() - side) / 2,
				(src.getWidth() + side) / 2, (src.getHeight() + side) / 2);
		Rect to = new Rect(0, 0, size, size);
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle fills the whole square output, with radius size/2 around its center, and acts
		// as the mask for the SRC_IN draw below.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, from, to, paint);
		return out;
	}

	/**
	 * 按 drawable 自身大小画成图片。
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A drawable with no intrinsic size reports -1, which createBitmap rejects, so the
		// drawable must have its own width and height.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return out;
	}
}
