/*
 * Keeps the bottom indicator on the button that matches the page the pager selects; scroll events
 * are ignored.
 */
package com.eltevio.dgc;

import android.support.v4.view.ViewPager;

/**
 * 翻页时把底部导航条的选中块移到对应按钮
 */
class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    /** 页序号对应的导航按钮序号（首页 0、专题 1、朋友 2、我 3；第 2 页是“我”） */
    static int buttonOf(int page) {
        // Button 2 is the friend button, which opens another activity instead of a page, so page 2
        // maps to button 3: pages 0, 1, 2 give buttons 0, 1, 3.
        return page < 2 ? page : 3;
    }

    @Override
    public void onPageSelected(int position) {
        activity.indicator.setItemChose(buttonOf(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
