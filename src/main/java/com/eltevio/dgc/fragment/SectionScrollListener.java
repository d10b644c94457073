package com.eltevio.dgc.fragment;

import android.widget.AbsListView;

class SectionScrollListener implements AbsListView.OnScrollListener {
    final SectionFragment section;

    SectionScrollListener(SectionFragment sectionFragment) {
        section = sectionFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only the touch-scroll state calls onScrollIdle. Fling and idle states do nothing here.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            section.adapter.onScrollIdle();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
