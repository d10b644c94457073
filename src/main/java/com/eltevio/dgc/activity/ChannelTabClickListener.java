/*
 * Turns the channel page's pager to the page fixed for one tab.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 点频道页的标签翻到对应页（0 创建、1 社区、2 附近）
 */
class ChannelTabClickListener implements View.OnClickListener {
    final ChannelActivity activity;
    /**
     * Given at construction: 0 create, 1 community, 2 nearby, one listener per tab.
     */
    final int page;

    ChannelTabClickListener(ChannelActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(page);
    }
}
