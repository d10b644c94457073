/*
 * Handles the reply to a session id refresh. When ret is true, the new session_id is stored in
 * AppPreferences for later requests; otherwise the server's msg is logged.
 */
package com.eltevio.dgc.util.http;

import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.callback.BaseRequest;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

/**
 * 会话失效后重新取会话 id 的应答：成功时存下新的 session_id，原请求不重发。
 */
class SessionCallback extends BaseRequest<String> {
    final CachedRequest<?> request;

    SessionCallback(CachedRequest<?> request) {
        this.request = request;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        try {
            JSONObject json = new JSONObject(response.body);
            // getBoolean and getString throw when ret or session_id is missing, which lands in the
            // catch and stores nothing.
            if (json.getBoolean("ret")) {
                AppPreferences.getInstance().setSessionId(json.getString("session_id"));
            } else {
                Logger.log("session refresh refused:" + json.optString("msg"));
            }
        } catch (Exception e) {
            Logger.error("session refresh:" + response.body, e);
        }
    }

    /**
     * A network failure is only logged, and the old session id stays in place.
     */
    @Override
    public void onFailure(RequestError error, String msg) {
        Logger.log("session refresh failed:" + msg);
    }
}
