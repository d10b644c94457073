/*
 * Shared reply handler for channel list pages on the channel screen, with type choosing the case:
 * COMMUNITY_FIRST replaces the hot list, COMMUNITY_MORE appends to it, and NEARBY_MORE appends to
 * the nearby list. The static parse is also used by NearbyChannelsCallback. Errors are not drawn
 * in the list; they go as TOAST messages to the activity's handler.
 */
package com.eltevio.dgc.activity;

import android.view.View;

import com.eltevio.dgc.adapter.ChannelAdapter;
import com.eltevio.dgc.entity.RecommendInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.widget.listview.XListView;

import org.json.JSONObject;

import java.util.List;

/**
 * 频道列表一页的应答：社区第一页替换列表，社区、附近的后续页接在后面
 */
class PageCallback extends CachedRequest<String> {
    /**
     * Values for type; onSuccess treats any value that is neither of the first two as NEARBY_MORE.
     */
    static final int COMMUNITY_FIRST = 0;
    static final int COMMUNITY_MORE = 1;
    static final int NEARBY_MORE = 2;

    final ChannelActivity activity;
    final int type;

    PageCallback(ChannelActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    /** 取出应答里的频道；ret 为假或解析不了时提示并返回 null */
    static List<RecommendInfo> parse(ChannelActivity activity, String body) {
        try {
            // "list" is read with getJSONArray, so a reply with ret true but no list throws and
            // ends in the parse-failure toast.
            JSONObject json = new JSONObject(body);
            if (!json.optBoolean("ret")) {
                activity.handler.obtainMessage(ChannelMessageHandler.TOAST, json.optString("msg")).sendToTarget();
                return null;
            }
            return new Gson().fromJson(json.getJSONArray("list").toString(),
                    new TypeToken<List<RecommendInfo>>() { }.getType());
        } catch (Exception e) {
            activity.handler.obtainMessage(ChannelMessageHandler.TOAST, "频道列表解析失败").sendToTarget();
            return null;
        }
    }

    /**
     * Only NEARBY_MORE uses the nearby list view; both community types use the hot list.
     */
    XListView listView() {
        return type == NEARBY_MORE ? activity.nearbyListView : activity.hotListView;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        XListView listView = listView();
        listView.stopRefresh();
        listView.stopLoadMore();
        List<RecommendInfo> list = parse(activity, response.body);
        // The loading layout belongs to the first community load, so it is hidden before the null
        // check and also goes away when parsing fails.
        if (type == COMMUNITY_FIRST) {
            activity.hotLoadingLayout.setVisibility(View.GONE);
        }
        if (list == null) {
            return;
        }
        if (type == COMMUNITY_FIRST) {
            activity.hotChannels = list;
            activity.hotAdapter = new ChannelAdapter(activity, list);
            activity.hotListView.setAdapter(activity.hotAdapter);
        } else if (type == COMMUNITY_MORE) {
            // The append cases expect the list and adapter built by an earlier first page.
            activity.hotChannels.addAll(list);
            activity.hotAdapter.notifyDataSetChanged();
        } else {
            activity.nearbyChannels.addAll(list);
            activity.nearbyAdapter.notifyDataSetChanged();
        }
        // 10 is the page length requested; a page of 10 keeps pull-up on, while 4 rows turns it
        // off.
        listView.setPullLoadEnable(list.size() >= 10);
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        listView().stopRefreshOnError();
        listView().stopLoadMore();
        if (type == COMMUNITY_FIRST) {
            activity.hotLoadingLayout.setVisibility(View.GONE);
        }
        activity.handler.obtainMessage(ChannelMessageHandler.TOAST, msg).sendToTarget();
    }
}
