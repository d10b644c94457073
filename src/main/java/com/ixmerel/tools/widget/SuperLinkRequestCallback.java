/*
 * Handles the reply to a link registration. It parses the result JSON with Gson into SuperLinkApi.
 * When isRet is true and the next view is "html", it reads the url from the nextvalue JSON and
 * builds auth text from the link layout's user id, the token and the app kind. It then adds a new
 * SuperLinkWebView to the target layout, records the view in the static SuperLinkRL.webViews list
 * and loads the url. Any other reply, and any exception on the way, is only logged.
 */
package com.ixmerel.tools.widget;

import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ixmerel.tools.entity.api.SuperLinkApi;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.callback.BaseRequest;
import com.ixmerel.tools.util.LinkRequester;
import com.ixmerel.tools.util.Logger;

import org.json.JSONObject;

/**
 * 超链接注册的应答：下一步是 html 时，在目标布局里放一个网页视图打开返回的地址（带授权参数），
 * 并记进 SuperLinkRL.webViews。
 */
class SuperLinkRequestCallback extends BaseRequest<String> {
    final SuperLinkRL linkLayout;
    final String appKind;
    final RelativeLayout targetLayout;
    /**
     * Used only in log messages for this request.
     */
    final String linkUrl;

    SuperLinkRequestCallback(SuperLinkRL linkLayout, String appKind, RelativeLayout targetLayout, String linkUrl) {
        this.linkLayout = linkLayout;
        this.appKind = appKind;
        this.targetLayout = targetLayout;
        this.linkUrl = linkUrl;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        try {
            // Gson returns null for a null result, and the call to isRet then throws
            // NullPointerException, which the catch below logs.
            SuperLinkApi api = new Gson().fromJson(response.result, SuperLinkApi.class);
            if (!api.isRet() || !"html".equals(api.getNextview())) {
                Logger.log("super link not html:" + response.result);
                return;
            }
            // nextvalue is itself a JSON string. A missing url key throws JSONException, which is
            // logged by the catch below.
            String url = new JSONObject(api.getNextvalue()).getString("url");
            // String concatenation turns the token into text whatever its type.
            String auth = LinkRequester.buildAuthParams(linkLayout.userId, "" + api.getOc_token(), appKind);
            SuperLinkWebView webView = new SuperLinkWebView(linkLayout.context);
            webView.setStartClass(linkLayout.startClass, linkLayout.postId, linkLayout.postTitle, auth);
            targetLayout.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            // The list is static and shared, so each successful reply adds one more view to it.
            SuperLinkRL.webViews.add(webView);
            // With empty auth text the url loads unchanged; otherwise LinkRequester.appendQuery
            // adds the auth text to it.
            webView.loadUrl(auth.length() > 0 ? LinkRequester.appendQuery(url, auth) : url);
        } catch (Exception e) {
            Logger.error("super link:" + linkUrl, e);
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // A failure only logs; nothing is added to the layout.
        Logger.log("super link failed:" + linkUrl + " " + msg);
    }
}
