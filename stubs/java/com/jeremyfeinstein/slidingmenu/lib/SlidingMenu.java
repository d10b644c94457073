// Stands in for jfeinstein10's SlidingMenu library view: the menu (behind) lies under the content
// (above); the content slides right to uncover the menu by toggle/showMenu/showContent or a drag.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private float scrollScale;
    // 0: drag from the left edge only, 1: drag anywhere on the content
    private int touchMode;
    private CanvasTransformer transformer;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;
    private boolean menuShowing;
    private float offset;
    private ValueAnimator animator;
    private boolean canDrag, dragging;
    private float downX, downY, lastX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        // The content takes the window background so the menu does not show through it.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
        above.setBackgroundDrawable(a.getDrawable(0));
        a.recycle();
        behind.setVisibility(View.INVISIBLE);
        addView(behind);
        addView(above);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View v) {
        above.removeAllViews();
        above.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View v) {
        behind.removeAllViews();
        behind.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
        invalidate();
    }

    /** How much of the content stays in view while the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchMode = mode;
    }

    /** 0 keeps the menu still, 1 moves it along with the content. */
    public void setBehindScrollScale(float scale) {
        scrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        transformer = t;
    }

    public void setOnOpenListener(OnOpenListener l) {
        openListener = l;
    }

    public void setOnCloseListener(OnCloseListener l) {
        closeListener = l;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing)
            showContent(true);
        else
            showMenu(true);
    }

    public void showMenu(boolean animate) {
        if (!menuShowing) {
            menuShowing = true;
            if (openListener != null)
                openListener.onOpen();
        }
        moveTo(menuWidth(), animate);
    }

    public void showContent(boolean animate) {
        if (menuShowing) {
            menuShowing = false;
            if (closeListener != null)
                closeListener.onClose();
        }
        moveTo(0, animate);
    }

    /**
     * Only a left-hand menu exists here: the content always slides right, and opens to the view
     * width less the behind offset, e.g. a 480 px view with a 60 px offset opens to 420.
     */
    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void moveTo(float x, boolean animate) {
        if (animator != null)
            animator.cancel();
        animator = null;
        if (!animate || getWidth() == 0) {
            setOffset(x);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, x);
        // A fixed 250 ms slide, whereas the library works out the settle time from the distance
        // left to travel.
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float x) {
        offset = x;
        above.setTranslationX(x);
        behind.setTranslationX((x - menuWidth()) * scrollScale);
        behind.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    private float percentOpen() {
        int w = menuWidth();
        return w == 0 ? 0 : offset / w;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        setMeasuredDimension(w, h);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        above.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY), hs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(0, 0, r - l, b - t);
        if (!dragging && (animator == null || !animator.isRunning()))
            setOffset(menuShowing ? menuWidth() : 0);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long time) {
        if (child == behind) {
            canvas.save();
            if (transformer != null)
                transformer.transformCanvas(canvas, percentOpen());
            boolean r = super.drawChild(canvas, child, time);
            if (fadeDegree > 0 && offset > 0) {
                fadePaint.setAlpha((int) (255 * fadeDegree * (1 - percentOpen())));
                canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
            }
            canvas.restore();
            return r;
        }
        if (shadow != null && shadowWidth > 0 && offset > 0) {
            shadow.setBounds((int) offset - shadowWidth, 0, (int) offset, getHeight());
            shadow.draw(canvas);
        }
        return super.drawChild(canvas, child, time);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        float x = ev.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = lastX = x;
            downY = ev.getY();
            dragging = false;
            // Mode 0 here lets a closed menu be dragged open only from a strip three touch slops
            // wide at the left edge, not the library's fixed margin; any other value but 1 (such
            // as the library's no-drag mode 2) starts no drag while the menu is closed.
            canDrag = menuShowing || touchMode == 1 || (touchMode == 0 && x < 3 * touchSlop);
            // While open, the strip of content still in view belongs to the menu: a tap closes it.
            return menuShowing && x >= offset;
        }
        if (action == MotionEvent.ACTION_MOVE && canDrag && !dragging && Math.abs(x - downX) > touchSlop
                && Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = x;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        float x = ev.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            onInterceptTouchEvent(ev);
            return canDrag;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (!dragging)
                onInterceptTouchEvent(ev);
            if (dragging)
                setOffset(Math.max(0, Math.min(menuWidth(), offset + x - lastX)));
            lastX = x;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                // The library also weighs the fling's speed when choosing a side; here only the
                // halfway point decides, so with a 300 px menu a release at offset 151 opens it
                // and at 150 closes it.
                if (offset > menuWidth() / 2f)
                    showMenu(true);
                else
                    showContent(true);
            } else if (menuShowing && downX >= offset) {
                showContent(true);
            }
            dragging = false;
        }
        return true;
    }
}
