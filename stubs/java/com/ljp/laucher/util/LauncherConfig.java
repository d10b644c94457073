// Stands in for LauncherConfig of the ljp launcher demo (com.ljp.laucher): the shared state of the
// paged, draggable grid - screen and cell sizes, page count and shown page, edit/menu flags.
package com.ljp.laucher.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class LauncherConfig {

    public static int screenWidth;
    public static int screenHeight;
    public static int itemWidth;
    public static int itemHeight;
    /** Cell padding outside and inside edit mode (edit mode leaves room for the delete mark). */
    public static int normalPadding;
    public static int editPadding;
    public static int pageCount;
    /** The page ScrollLayout shows. */
    public static int currentPage;
    public static boolean editMode;
    public static boolean menuShowing;
    public static boolean subPageShown;
    public static DragGrid.OnItemChangeListener gridItemChangeListener;
    /** Told by ScrollLayout of the page a flick settles on. */
    public static DragGrid.PageListener gridPageListener;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        normalPadding = (int) (4 * dm.density);
        editPadding = (int) (8 * dm.density);
    }
}
