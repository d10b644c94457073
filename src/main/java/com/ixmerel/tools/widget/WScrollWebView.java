/*
 * ScrollView that neither intercepts nor handles touches: both touch methods return false, so
 * gestures go to its children and dragging never scrolls it, while the scroll range stays the
 * ScrollView default.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class WScrollWebView extends ScrollView {

    public WScrollWebView(Context context) {
        super(context);
    }

    public WScrollWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

}
