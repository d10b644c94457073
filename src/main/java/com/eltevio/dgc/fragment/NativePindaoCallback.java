/*
 * Stores the native channel list from a response. It parses the body with Gson, then rewrites
 * every item whose kind is not "huashuo_pd" so the old kind becomes its title and its kind becomes
 * "huashuo_pd". Finally it replaces the NativePindaoInfo table with the result. There is no ret
 * check, and nothing is shown in the adapter.
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.NativePindaoInfo;
import com.eltevio.dgc.entity.api.NativePinDaoListApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.DatabaseException;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class NativePindaoCallback extends CachedRequest<String> {
    final SectionFragment section;

    NativePindaoCallback(SectionFragment sectionFragment) {
        section = sectionFragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Gson gson = new Gson();
        Logger.log("-update native--" + response.body);
        NativePinDaoListApi nativeApi = gson.fromJson(response.body, NativePinDaoListApi.class);

        for (int i = 0; i < nativeApi.getList().size(); i++) {
            if (!nativeApi.getList().get(i).getKind().equals("huashuo_pd")) {
                nativeApi.getList().get(i).setTitle(nativeApi.getList().get(i).getKind());
                nativeApi.getList().get(i).setKind("huashuo_pd");
            }
        }

        try {
            // Clearing first means the table holds only this response's list; a DatabaseException
            // is printed and not rethrown.
            section.dbManager.clearTable(NativePindaoInfo.class);
            section.dbManager.saveList(nativeApi.getList());
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(RequestError error, String errorInfo) {
        Logger.log("-update native--" + errorInfo);
    }
}
