/*
 * Reads the app-settings response, sets SectionFragment's firstLoad flag from the channel
 * settings, may update the stored validate-code setting, and then passes firstLoad to
 * setAdapterFlag. The body is parsed with Gson, and the settings list is walked in order, writing
 * firstLoad directly on the fragment this callback was built with.
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.AppSettingsEntity;
import com.eltevio.dgc.entity.api.GetAppSettingsApi;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class AppSettingsCallback extends CachedRequest<String> {
    final SectionFragment section;

    AppSettingsCallback(SectionFragment sectionFragment) {
        section = sectionFragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Gson gson = new Gson();
        GetAppSettingsApi settingsApi = gson.fromJson(response.body, GetAppSettingsApi.class);
        // When ret is false or the list is null or empty, firstLoad, the open code and the adapter
        // flag are all left as they were.
        if (settingsApi.isRet() && settingsApi.getList() != null && settingsApi.getList().size() > 0) {
            for (AppSettingsEntity entity : settingsApi.getList()) {
                // The loop stops at the first entry whose key is either channel key: setting "1"
                // gives firstLoad false and any other setting gives true. Each earlier entry with
                // another key sets firstLoad true, so a list without either key ends with
                // firstLoad true, and entries after the match are not read.
                if (entity.getKey().equals("isOpenSheQuPindao") || entity.getKey().equals("isOpenLifePindao")) {
                    if (entity.getSetting().equals("1")) {
                        section.firstLoad = false;
                    } else
                        section.firstLoad = true;

                    break;
                } else {
                    section.firstLoad = true;
                }
                if (entity.getKey().equals("isOpenValidateCode")) {
                    Logger.log("是否开启短信验证？？？" + (entity.getSetting().equals("0") ? "开启" : "关闭"));
                    // Setting "0" stores the key string itself as the open code; any other value
                    // stores null.
                    if (entity.getSetting().equals("0"))
                        AppPreferences.getInstance().setOpenCode(entity.getKey());
                    else
                        AppPreferences.getInstance().setOpenCode(null);
                }
            }
            section.setAdapterFlag(section.firstLoad);
        }
    }

    @Override
    public void onFailure(RequestError error, String errorInfo) {

    }
}
