/*
 * Pull-down reloads the first page of nearby channels; pull-up requests the next page, starting
 * after the rows already loaded.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

/**
 * 附近热点：下拉重取，上拉接着取下一页
 */
class NearbyListListener implements XListView.OnXListViewListener {
    final ChannelActivity activity;

    NearbyListListener(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadNearbyChannels();
    }

    @Override
    public void onLoadMore() {
        // begin is the offset of the next row: with 20 channels loaded, begin is 20 and plen 10
        // asks for rows 20 to 29; with no list yet, begin is 0.
        int begin = activity.nearbyChannels == null ? 0 : activity.nearbyChannels.size();
        RequestParams params = new RequestParams();
        params.addParams("uid", AppPreferences.getInstance().getUdid(), "gps_lng", "0", "gps_lat", "0", "addr", "", "begin", begin, "plen", 10);
        // The reply goes to PageCallback as NEARBY_MORE, which appends to nearbyChannels.
        activity.postPage(ImageUrlBuilder.buildUrl(activity, R.string.bbs_kind_nearby), params, PageCallback.NEARBY_MORE);
    }
}
