/*
 * Handles the first page of nearby channels on the channel screen: hides the loading layout, stops
 * the refresh indicator and, if PageCallback.parse yields a list, replaces nearbyChannels and the
 * adapter. Later pages go through PageCallback with NEARBY_MORE.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.ChannelAdapter;
import com.eltevio.dgc.entity.RecommendInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import java.util.List;

/**
 * 附近热点第一页的应答：换上新列表
 */
class NearbyChannelsCallback extends CachedRequest<String> {
    final ChannelActivity activity;

    NearbyChannelsCallback(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        activity.nearbyLoadingLayout.setVisibility(View.GONE);
        activity.nearbyListView.stopRefresh();
        List<RecommendInfo> list = PageCallback.parse(activity, response.body);
        // parse has already posted a toast for a false ret or a bad body, so the current list is
        // left as it is.
        if (list == null) {
            return;
        }
        activity.nearbyChannels = list;
        activity.nearbyAdapter = new ChannelAdapter(activity, list);
        activity.nearbyListView.setAdapter(activity.nearbyAdapter);
        // 10 matches the plen used for later pages; a page of 10 keeps pull-up on, while fewer
        // turns it off.
        activity.nearbyListView.setPullLoadEnable(list.size() >= 10);
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        activity.nearbyLoadingLayout.setVisibility(View.GONE);
        activity.nearbyListView.stopRefreshOnError();
        activity.nearbyListView.setDataError("" + msg);
    }
}
