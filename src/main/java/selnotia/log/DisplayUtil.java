/*
 * Two kinds of helpers share this class. The static methods read screen metrics or convert dip
 * values, and screenWidth and screenHeight stay 0 until init has been called once with an
 * activity. An instance keeps a Context for toPx and stores leftRightSpace already converted to
 * pixels.
 */
package selnotia.log;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸和 dip 到像素的换算。
 */
public class DisplayUtil {

	/** init 之后的屏幕宽高（像素） */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	protected Context context;
	/**
	 * Kept in pixels, not dip, and 0 until setLeftRightSpace is called.
	 */
	protected int leftRightSpace = 0;

	public DisplayUtil(Context context) {
		this.context = context;
	}

	/**
	 * 记下屏幕宽高到 screenWidth / screenHeight。
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Unlike the static fields, which hold the size at the time init ran, this reads the display
	 * again on every call.
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int dipToPx(Context context, double dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dip * density + 0.5);
	}

	/**
	 * 把还没显示的 view 按自身大小量好、排好，画成图片。
	 */
	public static Bitmap viewToBitmap(View view) {
		// UNSPECIFIED lets the view take the size it wants. layout must run before draw, and a
		// view that measures to 0 in either dimension cannot be turned into a bitmap.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public int toPx(int dip) {
		return dipToPx(context, dip);
	}

	/**
	 * 左右留白，单位 dip。
	 */
	public void setLeftRightSpace(int dip) {
		leftRightSpace = toPx(dip);
	}
}
