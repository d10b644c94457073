/*
 * Builds one tab view per ViewPager page inside a horizontal row and wires each tab's click to
 * that page. It also listens to the pager so each page change runs selectTab. selectTab tells the
 * adapter which tab is selected and which are not, then scrolls smoothly to center the selected
 * tab. setViewPager must come before setTabAdapter, because setTabAdapter reads the pager's
 * adapter and current item.
 */
package com.ixmerel.tools.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可横向滚动的标签条，跟一个 ViewPager 同步：点标签翻到那一页，翻页时选中对应标签。
 * 标签的样子由 TabAdapter 提供。
 */
public class ScrollingTabs extends HorizontalScrollView {

    /**
     * The adapter supplies each tab view and an optional trailing filler view. The selection hooks
     * receive the tab row, so the adapter can find a tab by its index.
     */
    public interface TabAdapter {
        View getTabView(int position);

        View getEmptyTabView();

        void onTabSelected(int position, android.view.ViewGroup tabsLayout);

        void onTabUnselected(int position, android.view.ViewGroup tabsLayout);
    }

    public interface TabPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * The scroll view's single child. It holds the page tabs in page order, followed by the
     * optional filler.
     */
    final LinearLayout tabsLayout;
    ViewPager viewPager;
    TabAdapter tabAdapter;
    TabPageSelectedListener pageSelectedListener;
    /**
     * Number of page tabs, not counting the filler. It is taken from the pager adapter's count in
     * setTabAdapter.
     */
    int tabCount = 0;

    public ScrollingTabs(Context context) {
        this(context, null);
    }

    public ScrollingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // setOnPageChangeListener replaces any listener already set on the pager.
        viewPager.setOnPageChangeListener(new TabsPageChangeListener(this));
    }

    public void setPageSelectedListener(TabPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void setTabAdapter(TabAdapter adapter) {
        this.tabAdapter = adapter;
        // Clears any earlier tabs, so calling this again rebuilds the row from the current page
        // count.
        tabsLayout.removeAllViews();
        // With no pager adapter, no page tabs are built and only the filler is added.
        tabCount = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab = adapter.getTabView(i);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabsLayout.addView(tab);
        }
        // The filler gets no click listener and is outside tabCount, so selection never touches
        // it.
        View empty = adapter.getEmptyTabView();
        if (empty != null) {
            tabsLayout.addView(empty);
        }
        // Applies the initial selection for the page the pager is already on.
        selectTab(viewPager.getCurrentItem());
    }

    void selectTab(int position) {
        // Page changes that arrive before an adapter is set are ignored.
        if (tabAdapter == null) {
            return;
        }
        for (int i = 0; i < tabCount; i++) {
            if (i == position) {
                tabAdapter.onTabSelected(i, tabsLayout);
            } else {
                tabAdapter.onTabUnselected(i, tabsLayout);
            }
        }
        // A position out of range still marks every tab unselected, but no scroll happens.
        if (position >= 0 && position < tabCount) {
            View tab = tabsLayout.getChildAt(position);
            // Scrolls so the tab's center lines up with the view's center. For example, a tab with
            // left 400 and width 100 in a 300-wide view gives 400 - (300 - 100) / 2 = 300. Values
            // past either end are clamped by the scroll view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
