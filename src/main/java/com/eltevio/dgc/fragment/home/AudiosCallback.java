/*
 * Applies one page of audio posts to the fragment's list. The JSON is read with org.json, and the
 * "list" array is mapped to AudioInfo objects with Gson. isRefresh decides whether the adapter is
 * replaced or extended, and the count is compared with fragment.pageSize to find the end of the
 * data. Failures undo the page step of a load-more.
 */
package com.eltevio.dgc.fragment.home;

import com.eltevio.dgc.entity.AudioInfo;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

import org.json.JSONObject;

import java.util.List;

/**
 * 语音帖子一页的应答：刷新时替换，否则接在后面；一页 10 条，不满一页就没有更多了
 */
class AudiosCallback extends CachedRequest<String> {
    final AudiosFragment fragment;

    AudiosCallback(AudiosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        try {
            JSONObject json = new JSONObject(response.body);
            // ret false puts the list into its error state with msg; optString gives an empty
            // string when msg is missing.
            if (!json.getBoolean("ret")) {
                fragment.listView.stopRefreshOnError();
                fragment.listView.setDataError(json.optString("msg"));
                return;
            }
            // getJSONArray throws when "list" is missing, so such a reply ends up in the catch
            // block below.
            List<AudioInfo> audios = new Gson().fromJson(json.getJSONArray("list").toString(),
                    new TypeToken<List<AudioInfo>>() { }.getType());
            if (fragment.isRefresh) {
                // The flag is cleared only on success, so after a failed refresh the next reply is
                // still treated as a refresh.
                fragment.isRefresh = false;
                fragment.audioAdapter.setAudios(audios);
                fragment.listView.stopRefresh();
            } else {
                fragment.audioAdapter.addAudios(audios);
                fragment.listView.stopLoadMore();
            }
            fragment.listView.setPullLoadEnable(true);
            // For example, with pageSize 10, a reply with 4 items shows the end of the list and 10
            // items leaves load-more open.
            if (audios.size() < fragment.pageSize) {
                fragment.listView.showNoMoreData();
            }
        } catch (Exception e) {
            // Any exception, whether from parsing or from the adapter, ends with a fixed
            // parse-failure message; stopLoadMore is not called on this path.
            fragment.listView.stopRefreshOnError();
            fragment.listView.setDataError("解析失败");
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        fragment.listView.stopRefreshOnError();
        fragment.listView.stopLoadMore();
        // Only a failed load-more moves page back by one, and both stop calls run because the kind
        // of request is not known here.
        if (!fragment.isRefresh) {
            fragment.page -= 1;
        }
        fragment.listView.setDataError("" + msg);
    }
}
