/*
 * Parses one channel's info response and, when the server reports success, stores it as the
 * ChannelActivity's selected channel.
 */
package com.eltevio.dgc.activity;

import com.eltevio.dgc.entity.RecommendInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

/**
 * 一个频道信息的应答：记为当前选中的频道
 */
class ChannelInfoCallback extends CachedRequest<String> {
    final ChannelActivity activity;

    ChannelInfoCallback(ChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        try {
            JSONObject json = new JSONObject(response.body);
            // The ret flag is read first; when it is false or missing, selectedChannel keeps its
            // earlier value.
            if (json.optBoolean("ret")) {
                // Gson maps the whole body, not a nested object, onto RecommendInfo.
                activity.selectedChannel = new Gson().fromJson(response.body, RecommendInfo.class);
            }
        } catch (Exception e) {
            // A body that is not valid JSON is only logged with its text; the selection stays as
            // it was.
            Logger.error("channel info:" + response.body, e);
        }
    }
}
