/*
 * The handler is empty. Setting any click listener makes a view clickable, and that is what lets
 * this view take the touch.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

/**
 * “我”的页面空白处的点击：吃掉它，不让它落到页面下面的视图上
 */
class RootClickListener implements View.OnClickListener {
    final MeFragment me;

    RootClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
    }
}
