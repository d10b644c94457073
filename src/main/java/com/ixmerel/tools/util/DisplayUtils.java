/*
 * Screen size and view measurement helpers built on DisplayMetrics. The Activity-based getters
 * also cache both dimensions in the public static screenWidth and screenHeight, which stay 0 until
 * one of those getters runs. measureView measures with unspecified specs, so getViewHeight returns
 * the height a view asks for rather than its laid-out height.
 */
package com.ixmerel.tools.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * view及屏幕处理工具
 *
 */
public class DisplayUtils {

    /**
     * Written only by getScreenHeight and getScreenWidth.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * 根据指定的密度因子从dip转换为px
     *
     * @param context Context
     * @param dp      dp值
     * @return 相应的px值
     */
    public static int dpToPx(Context context, int dp) {
        int pixels = 0;
        if (context != null) {
            Resources r = context.getResources();
            float density = r.getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5
            // gives 4.5 + 0.5 = 5; a null context gives 0.
            pixels = (int) ((float) dp * density + 0.5F);
        }
        return pixels;
    }

    /**
     * 获取屏幕高度
     *
     * @return 屏幕高度,px
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        return dm.heightPixels;
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度,px
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        return dm.widthPixels;
    }


    /**
     * Reads the metrics through the window service so only a Context is needed, and it does not
     * update the cached fields.
     */
    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    /**
     * 响应变化的宽度和高度只需要一次测量发可以获取了
     */
    public static void measureView(View view) {
        // RelativeLayout is skipped, so for it getViewHeight returns whatever measured height it
        // already had.
        if (view != null && !(view instanceof RelativeLayout)) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
    }

    public static int getViewHeight(View view) {
        if (view == null) {
            return 0;
        } else {
            measureView(view);
            return view.getMeasuredHeight();
        }
    }
}
