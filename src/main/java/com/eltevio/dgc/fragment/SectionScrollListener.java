/*
 * Scroll listener for SectionFragment's list that calls the fragment adapter's onScrollStarted
 * when the user begins touch-scrolling; per-frame onScroll events are ignored.
 */
package com.eltevio.dgc.fragment;

import android.widget.AbsListView;

class SectionScrollListener implements AbsListView.OnScrollListener {
    final SectionFragment section;

    SectionScrollListener(SectionFragment sectionFragment) {
        section = sectionFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Only the touch-scroll state calls onScrollStarted. Fling and idle states do nothing here.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            section.adapter.onScrollStarted();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
