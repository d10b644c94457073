// Stands in for ScrollLayout of the ljp launcher demo: a horizontal pager showing one child a
// page, flicked page by page; the page shown is LauncherConfig.currentPage.
package com.ljp.laucher.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ScrollLayout extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator animator;
    private final int touchSlop;
    private VelocityTracker velocity;
    private float downX, lastX;
    private boolean dragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Scrolls to the page; a new page is reported to LauncherConfig.gridPageListener. */
    public void scrollToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        boolean changed = page != LauncherConfig.currentPage;
        LauncherConfig.currentPage = page;
        int dx = page * getWidth() - getScrollX();
        stopScroll();
        if (dx != 0) {
            animator = ValueAnimator.ofInt(getScrollX(), page * getWidth());
            animator.setDuration(Math.min(400, Math.abs(dx)));
            animator.addUpdateListener(this);
            animator.start();
        }
        if (changed && LauncherConfig.gridPageListener != null)
            LauncherConfig.gridPageListener.showPage(page);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator a) {
        scrollTo((Integer) a.getAnimatedValue(), 0);
    }

    private void stopScroll() {
        if (animator != null)
            animator.cancel();
        animator = null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int ws = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(ws, hs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * w, 0, (i + 1) * w, b - t);
        }
        if (animator == null || !animator.isRunning()) {
            int page = Math.max(0, Math.min(LauncherConfig.currentPage, getChildCount() - 1));
            scrollTo(page * w, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = ev.getX();
            dragging = animator != null && animator.isRunning();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
                lastX = ev.getX();
            }
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocity == null)
            velocity = VelocityTracker.obtain();
        velocity.addMovement(ev);
        float x = ev.getX();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            stopScroll();
            lastX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            int max = Math.max(0, (getChildCount() - 1) * getWidth());
            scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - x)), 0);
            lastX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocity.computeCurrentVelocity(1000);
            float vx = velocity.getXVelocity();
            int page = getWidth() == 0 ? 0 : (getScrollX() + getWidth() / 2) / getWidth();
            if (vx > 600)
                page = Math.min(page, LauncherConfig.currentPage - 1);
            else if (vx < -600)
                page = Math.max(page, LauncherConfig.currentPage + 1);
            velocity.recycle();
            velocity = null;
            dragging = false;
            scrollToPage(page);
            break;
        }
        return true;
    }
}
