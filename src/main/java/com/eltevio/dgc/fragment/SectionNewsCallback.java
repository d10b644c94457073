/*
 * Turns a section-news response into a map from kind_id to PindaoInfo and hands it to the fragment
 * adapter's updateNews. The adapter is updated only when ret is true.
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.SectionNewsApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

import java.util.HashMap;

class SectionNewsCallback extends CachedRequest<String> {
    final SectionFragment section;

    SectionNewsCallback(SectionFragment sectionFragment) {
        section = sectionFragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Gson gson = new Gson();
        Logger.log("-news--" + response.body);
        SectionNewsApi sectionNewsApi = gson.fromJson(response.body, SectionNewsApi.class);
        if (sectionNewsApi.isRet()) {
            HashMap<String, PindaoInfo> dict = new HashMap<>();
            // A null list leaves the map empty, and updateNews is still called with it. When two
            // items share a kind_id, the later one wins, because put replaces the earlier value.
            for (int i = 0; sectionNewsApi.getList() != null && i < sectionNewsApi.getList().size(); i++) {
                dict.put(sectionNewsApi.getList().get(i).getKind_id(), sectionNewsApi.getList().get(i));
            }
            section.adapter.updateNews(dict);
        }

    }

    @Override
    public void onFailure(RequestError error, String errorInfo) {
        Logger.log(errorInfo + "获取频道通知失败");
    }
}
