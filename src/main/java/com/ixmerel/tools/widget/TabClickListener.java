/*
 * Keeps the page index fixed when the tab was built. A click moves the pager to that page, and if
 * the page changes, the pager's listener updates the tab selection.
 */
package com.ixmerel.tools.widget;

import android.view.View;

/**
 * 点标签翻到对应的页
 */
class TabClickListener implements View.OnClickListener {
    final ScrollingTabs tabs;
    final int position;

    TabClickListener(ScrollingTabs tabs, int position) {
        this.tabs = tabs;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        tabs.viewPager.setCurrentItem(position);
    }
}
