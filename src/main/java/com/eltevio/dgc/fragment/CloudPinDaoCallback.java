/*
 * Applies a cloud channel-sync response to SectionFragment. It stores the server's ver in the
 * fragment's prefs, then parses the list payload. When that parse succeeds, it filters and
 * normalises the channels, shows them in the adapter, replaces the PindaoInfo table with them and
 * reloads news through loadNewsPindaoList. The list arrives as a JSON string inside the JSON body,
 * so it is parsed a second time.
 */
package com.eltevio.dgc.fragment;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.CloudPinDaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.api.CloudPinDaoApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.DatabaseException;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class CloudPinDaoCallback extends CachedRequest<String> {
    final SectionFragment section;

    CloudPinDaoCallback(SectionFragment sectionFragment) {
        section = sectionFragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Gson gson = new Gson();
        Logger.log("云同步频道:" + response.body);
        CloudPinDaoApi cloudApi = gson.fromJson(response.body, CloudPinDaoApi.class);
        if (cloudApi.isRet()) {
            SharedPreferences.Editor editor = section.prefs.edit();
            Logger.log("云同步频道网络 ver:" + cloudApi.getVer());
            // ver is stored whenever ret is true, even if the list below is empty or fails to
            // parse.
            editor.putInt("ver", cloudApi.getVer());
            editor.commit();
            if (cloudApi.getList() != null && !cloudApi.getList().equals("")) {
                CloudPinDaoInfo cloudPindaoInfo = null;
                // A parse failure is only logged; cloudPindaoInfo stays null, and the adapter,
                // table and news are left untouched.
                try {
                    cloudPindaoInfo = gson.fromJson(cloudApi.getList(), CloudPinDaoInfo.class);
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                }
                if (cloudPindaoInfo != null) {

                    if (cloudPindaoInfo.getList() != null) {
                        for (int i = 0; i < cloudPindaoInfo.getList().size(); i++) {
                            String kind = cloudPindaoInfo.getList().get(i).getKind();
                            // Removing an item shifts later items left, so i is stepped back to
                            // examine the item that moved into slot i; kinds [a, comm_fuc,
                            // comm_fuc, b] end as [a, b].
                            if (kind != null && kind.equals("comm_fuc")) {
                                cloudPindaoInfo.getList().remove(i);
                                i = i - 1;
                            }
                        }
                    }
                    if (cloudPindaoInfo.getList() != null) {
                        for (int i = 0; i < cloudPindaoInfo.getList().size(); i++) {
                            // Any kind other than "huashuo_pd", null included, is moved into the
                            // title and replaced by "huashuo_pd"; kind "x" becomes title "x" with
                            // kind "huashuo_pd".
                            if (!"huashuo_pd".equals(cloudPindaoInfo.getList().get(i).getKind())) {
                                cloudPindaoInfo.getList().get(i).setTitle(cloudPindaoInfo.getList().get(i).getKind());
                                cloudPindaoInfo.getList().get(i).setKind("huashuo_pd");
                            }
                        }
                    }
                    section.adapter.setData(cloudPindaoInfo.getList());
                    // The table is cleared before saving so it holds only this list; if either
                    // database step throws, loadNewsPindaoList is skipped as well.
                    try {
                        section.dbManager.clearTable(PindaoInfo.class);
                        section.dbManager.saveList(cloudPindaoInfo.getList());
                        section.loadNewsPindaoList();
                    } catch (DatabaseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(RequestError error, String errorInfo) {
        Logger.log("---" + errorInfo);
    }
}
