/*
 * Drives paging for the community channel list: pull-down reloads from offset 0, and load-more
 * continues from the number already held. Both go through ChannelActivity.postPage.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

/**
 * 社区频道：下拉重取第一页，上拉接着取（每页 10 个，不限位置）
 */
class HotListListener implements XListView.OnXListViewListener {
    final ChannelActivity activity;

    HotListListener(ChannelActivity activity) {
        this.activity = activity;
    }

    void load(int begin, int type) {
        RequestParams params = new RequestParams();
        // begin is an offset and plen the page size; no location is sent.
        params.addParams("uid", AppPreferences.getInstance().getUdid(), "begin", begin, "plen", 10);
        activity.postPage(ImageUrlBuilder.buildUrl(activity, R.string.bbs_kind_nearby), params, type);
    }

    @Override
    public void onRefresh() {
        load(0, PageCallback.COMMUNITY_FIRST);
    }

    @Override
    public void onLoadMore() {
        // The offset is the count already loaded: with 20 channels shown, the next request asks
        // from 20.
        load(activity.hotChannels.size(), PageCallback.COMMUNITY_MORE);
    }
}
