/*
 * Parses a request's JSON reply into a result object and stores the outcome as a has-bridge
 * preference string, "true" or "false".
 */
package com.eltevio.dgc.fragment;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class AppInfoCallback extends CachedRequest<String> {
    final MeFragment me;
    AppInfoCallback(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        // The base cached-request handling runs before the reply is parsed here.
        super.onSuccess(response);

        Gson gson = new Gson();

        Logger.debug("-get app cb info--" + response.result);

        ResultApi result = gson.fromJson(response.result, ResultApi.class);
        if(result.isRet()){
            AppPreferences.getInstance().setHasBridge("true");
        }else{
            // A failure whose message is session_error leaves the stored flag unchanged; any other
            // failure, including one with no message, stores "false".
            if(result.getMsg() == null || !result.getMsg().equals("session_error")){
                AppPreferences.getInstance().setHasBridge("false");
            }
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // A failed request only logs, so the stored flag keeps its previous value.
        Logger.debug("get app cb info failure:" + msg);
    }
}
