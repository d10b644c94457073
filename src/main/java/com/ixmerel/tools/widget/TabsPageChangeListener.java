/*
 * Passes ViewPager page changes back to ScrollingTabs: it marks and scrolls to the tab, then
 * forwards the position to the optional listener. Scroll progress and scroll state events are
 * ignored.
 */
package com.ixmerel.tools.widget;

import android.support.v4.view.ViewPager;

/**
 * 翻页时选中对应标签并告知页面选择监听者
 */
class TabsPageChangeListener implements ViewPager.OnPageChangeListener {
    final ScrollingTabs tabs;

    TabsPageChangeListener(ScrollingTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onPageSelected(int position) {
        // The tab state is updated before the outside listener runs, so that listener already sees
        // the new selection.
        tabs.selectTab(position);
        if (tabs.pageSelectedListener != null) {
            tabs.pageSelectedListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
