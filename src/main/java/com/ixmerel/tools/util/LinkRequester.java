/*
 * Sends a link request by POST and reports the outcome to a LinkCallback through
 * LinkResponseHandler. A null URL or one without the accepted prefix fails at once, and no request
 * is sent.
 */
package com.ixmerel.tools.util;

import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

public class LinkRequester {
    LinkCallback listener;

    public LinkRequester(LinkCallback linkCallback) {
        this.listener = linkCallback;
    }

    public void requestLink(String url, String appKind, String uid, String s_id, String secretKey, String gpsInfoStr, String refer) {
        if (url == null || !url.startsWith("http://links.example/")) {
            // The rejected URL itself is passed as the reload URL.
            listener.onFailure("未注册超链", url);
            return;
        }
        HttpClient client = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("app_kind", appKind, "csret", "json", "uid", uid, "s_id", s_id, "secret_key", secretKey, "gps", gpsInfoStr, "refer", refer);
        client.send(HttpRequest.HttpMethod.POST, url, params, new LinkResponseHandler(this, uid, appKind, url));
    }

    public interface LinkCallback {
        void onSuccess(String url);

        void onFailure(String msg, String reloadUrl);
    }

    public static String buildAuthParams(String uid, String oc_token, String appKind) {
        // An empty token gives an empty query, and a null token throws a NullPointerException.
        if (oc_token.equals("")) {
            return "";
        } else {
            return "oc_uid=" + uid + "&" + "oc_token=" + oc_token + "&" + "oc_app_kind=" + appKind;
        }
    }

    public static String appendQuery(String url, String query) {
        // Picks the separator from the URL: "a?x=1" with "b=2" gives "a?x=1&b=2", "a" gives
        // "a?b=2", and an empty query still adds the separator.
        if (url.contains("?")) {
            return url + "&" + query;
        } else {
            return url + "?" + query;
        }
    }
}
