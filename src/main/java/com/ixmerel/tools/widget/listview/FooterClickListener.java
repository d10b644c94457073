/*
 * A click on the footer text asks XListView to load more. startLoadMore ignores it while loading
 * is disabled, already loading, refreshing or out of data.
 */
package com.ixmerel.tools.widget.listview;

import android.view.View;

/**
 * 点底部提示条加载更多
 */
class FooterClickListener implements View.OnClickListener {
    final XListView listView;

    FooterClickListener(XListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        listView.startLoadMore();
    }
}
