// Stands in for DragGrid of the ljp launcher demo: one page of the paged grid. In edit mode a long
// press picks a cell up; it follows the finger (held at a screen edge, it asks for the next page)
// and is dropped on another cell, which is reported to the OnItemChangeListener.
package com.ljp.laucher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {

    public interface OnItemChangeListener {
        /** The cell srcPos of page srcPage was dropped on cell targetPos of page targetPage. */
        void onItemMoved(int srcPage, int srcPos, int targetPage, int targetPos);

        /** Shows a change: reload all items, update the adapters, rebuild the pages. */
        void update(boolean resetAll, boolean updateAdapter, boolean updatePager);
    }

    public interface PageListener {
        /** Page becomes the page shown (scroll the pager there and mark it). */
        void showPage(int page);
    }

    private PageListener pageListener;
    private OnItemChangeListener itemListener;
    private final WindowManager windowManager;
    private ImageView dragView;
    private WindowManager.LayoutParams dragParams;
    private View srcView;
    private int srcPos, srcPage;
    private float lastX, lastY;
    private int grabX, grabY;
    // Pages turn at most once a second, the first a second after the pick-up.
    private long lastFlip;

    public DragGrid(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setOnItemLongClickListener(this);
    }

    public void setPageListener(PageListener l) {
        pageListener = l;
    }

    public void setOnItemChangeListener(OnItemChangeListener l) {
        itemListener = l;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        if (dragView != null)
            return true;
        if (!LauncherConfig.editMode || v.getWidth() == 0 || v.getHeight() == 0)
            return false;
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        srcView = v;
        srcPos = position;
        srcPage = LauncherConfig.currentPage;
        lastFlip = SystemClock.uptimeMillis();
        grabX = (int) lastX - v.getLeft();
        grabY = (int) lastY - v.getTop();
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        dragParams = new WindowManager.LayoutParams(v.getWidth(), v.getHeight(),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragParams.token = getWindowToken();
        dragParams.x = loc[0] + v.getLeft();
        dragParams.y = loc[1] + v.getTop();
        dragView = new ImageView(getContext());
        dragView.setImageBitmap(bmp);
        windowManager.addView(dragView, dragParams);
        v.setVisibility(View.INVISIBLE);
        // Keeps ScrollLayout (and any sliding parent) from taking the drag as a flick.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null)
            return super.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            dragParams.x = (int) ev.getRawX() - grabX;
            dragParams.y = (int) ev.getRawY() - grabY;
            windowManager.updateViewLayout(dragView, dragParams);
            flipAtEdge(ev.getRawX());
            break;
        case MotionEvent.ACTION_UP:
            drop(ev);
            break;
        case MotionEvent.ACTION_CANCEL:
            endDrag();
            break;
        }
        return true;
    }

    private void flipAtEdge(float rawX) {
        int edge = Math.max(1, LauncherConfig.itemWidth / 4);
        long now = SystemClock.uptimeMillis();
        if (pageListener == null || now - lastFlip < 1000)
            return;
        int page = LauncherConfig.currentPage;
        if (rawX < edge && page > 0)
            page--;
        else if (rawX > LauncherConfig.screenWidth - edge && page < LauncherConfig.pageCount - 1)
            page++;
        else
            return;
        lastFlip = now;
        pageListener.showPage(page);
    }

    private void drop(MotionEvent ev) {
        int page = LauncherConfig.currentPage;
        // The grid keeps the gesture after the pager has moved on: shift the point back by the
        // pages scrolled, so it falls on the same cell of the page now shown.
        View pageView = (View) getParent();
        float x = ev.getX() - (page - srcPage) * pageView.getWidth();
        int target = pointToPosition((int) x, (int) ev.getY());
        int from = srcPos;
        endDrag();
        if (target != INVALID_POSITION && (target != from || page != srcPage) && itemListener != null)
            itemListener.onItemMoved(srcPage, from, page, target);
    }

    private void endDrag() {
        windowManager.removeView(dragView);
        dragView = null;
        srcView.setVisibility(View.VISIBLE);
        srcView = null;
    }
}
