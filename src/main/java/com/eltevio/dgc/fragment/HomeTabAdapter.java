/*
 * Supplies ScrollingTabs with one inflated label view per tab, using names from HomeFragment's
 * tabs list, and restyles a tab's label and indicator image when the tab is selected or
 * unselected.
 */
package com.eltevio.dgc.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerel.tools.widget.ScrollingTabs;

import selnotia.koudaits.R;

class HomeTabAdapter implements ScrollingTabs.TabAdapter {
    final HomeFragment home;
    HomeTabAdapter(HomeFragment home) {
        this.home = home;
    }

    @Override
    public View getTabView(int position) {
        View tabView = LayoutInflater.from(home.getHostContext()).inflate(R.layout.fragment_hot_main_tab, null);
        TextView tabText = (TextView) tabView.findViewById(R.id.tv_tabs);
        // A position at or beyond tabCount gets a label with no text.
        if(position < home.tabCount){
            tabText.setText("" + home.tabs.get(position).getTab_name());
        }
        return tabView;
    }

    @Override
    public View getEmptyTabView() {
        // Returns null, so no separate empty-state tab view is given.
        return null;
    }

    @Override
    public void onTabSelected(int position, ViewGroup viewGroup) {
        // Finds the tab's view by its position among the children of the container that
        // ScrollingTabs passes in.
        TextView tabText =  (TextView)viewGroup.getChildAt(position).findViewById(R.id.tv_tabs);
        tabText.setTextColor(home.getResources().getColor(R.color.white));

        ImageView iv =  (ImageView)viewGroup.getChildAt(position).findViewById(R.id.iv_tabs);
        iv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUnselected(int position, ViewGroup viewGroup) {
        TextView tv = (TextView) viewGroup.getChildAt(position).findViewById(R.id.tv_tabs);
        tv.setTextColor(home.getResources().getColor(R.color.hot_nav_gray));

        ImageView iv =  (ImageView)viewGroup.getChildAt(position).findViewById(R.id.iv_tabs);
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab layout does not
        // shift.
        iv.setVisibility(View.INVISIBLE);
    }
}
