/*
 * Reorders grid items by long-press dragging. ACTION_DOWN records the touched item and schedules
 * DragStartRunnable after dragResponseMS; moving past the touch slop before then cancels it. Once
 * the drag has started, the item's view is dimmed, and each move onto another item calls the
 * adapter's reorder. Lifting or any other action restores alpha and calls onDragEnd. The adapter
 * is cast to DragAdapter without a check, so it must implement DragAdapter.
 */
package com.ixmerel.tools.widget.draggridview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * 长按一格后拖动可调整顺序的网格。适配器须实现 DragAdapter：拖过别的格子时 reorder，
 * 松手时 onDragEnd。
 */
public class DragGridView extends GridView {

    public interface DragAdapter {
        void reorder(int from, int to);

        void onDragEnd();
    }

    /**
     * Default hold time is one second; setDragResponseMS changes it for later presses.
     */
    long dragResponseMS = 1000;
    /**
     * A Handler made here uses the creating thread's Looper, so the starter runs on the UI thread
     * that handles touches.
     */
    final Handler handler = new Handler();
    final Runnable dragStarter = new DragStartRunnable(this);
    /**
     * How many pixels a finger may move on either axis and still count as a hold.
     */
    final int touchSlop;
    int downX, downY;
    /**
     * Adapter position of the pressed or dragged item. It follows the item as it moves and is
     * INVALID_POSITION when the press missed every item.
     */
    int dragPosition = INVALID_POSITION;
    boolean dragging = false;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 按住多少毫秒开始拖动 */
    public void setDragResponseMS(long ms) {
        dragResponseMS = ms;
    }

    void startDrag() {
        // Children are indexed from the first visible position. For example, dragging position 12
        // with first visible 8 uses child 4. If the item has scrolled off, v is null and no drag
        // starts.
        View v = getChildAt(dragPosition - getFirstVisiblePosition());
        if (v != null) {
            dragging = true;
            v.setAlpha(0.5f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX(), y = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = x;
            downY = y;
            dragPosition = pointToPosition(x, y);
            if (dragPosition != INVALID_POSITION) {
                // A press on empty space schedules nothing.
                handler.postDelayed(dragStarter, dragResponseMS);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                int target = pointToPosition(x, y);
                // Reorders only over a different item, then tracks the item at its new slot. For
                // example, dragging from 2 over 3 calls reorder(2,3), and moving on over 4 calls
                // reorder(3,4).
                if (target != INVALID_POSITION && target != dragPosition) {
                    ((DragAdapter) getAdapter()).reorder(dragPosition, target);
                    dragPosition = target;
                }
                // Consumed so the grid does not scroll while dragging.
                return true;
            }
            // Movement past the slop on either axis cancels the pending start; smaller jitter
            // still lets the hold complete.
            if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                handler.removeCallbacks(dragStarter);
            }
            break;
        default:
            // Up, cancel and every other action cancel a pending start.
            handler.removeCallbacks(dragStarter);
            if (dragging) {
                dragging = false;
                // Resets every visible child rather than tracking the one view that was dimmed.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setAlpha(1f);
                }
                ((DragAdapter) getAdapter()).onDragEnd();
                // Returning without calling super means the grid never sees this release, so no
                // item click fires at the end of a drag.
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
