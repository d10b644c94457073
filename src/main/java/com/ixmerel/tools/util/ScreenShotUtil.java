/*
 * Draws the activity's decor view into a bitmap of the same size and writes it to the given file
 * as JPEG. It returns true only when compression reports success.
 */
package com.ixmerel.tools.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把页面当前的样子存成 JPEG 文件
 */
public class ScreenShotUtil {

    public static boolean takeScreenShot(Activity activity, File file) {
        View view = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and createBitmap throws on zero width
        // or height. This case therefore returns false before any allocation, as a null file does.
        if (view.getWidth() <= 0 || view.getHeight() <= 0 || file == null) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 on the JPEG scale of 0 to 100.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        } catch (Exception e) {
            Logger.error("screen shot:" + file, e);
            return false;
        } finally {
            // The bitmap is recycled on every path, success or failure, to free its pixel memory;
            // it must not be used after this.
            bitmap.recycle();
        }
    }
}
