/*
 * Turns the raw link response into one callback call. The body is parsed into SuperLinkApi with
 * Gson; when ret is true and nextview is "html", the url inside nextvalue goes to onSuccess with
 * auth params appended. Every other outcome goes to onFailure with a message and a URL to reload.
 */
package com.ixmerel.tools.util;

import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.callback.BaseRequest;
import com.ixmerel.tools.entity.api.SuperLinkApi;

import org.json.JSONObject;

class LinkResponseHandler extends BaseRequest<String> {
    final LinkRequester owner;
    final String uid;
    final String appKind;
    final String linkUrl;

    LinkResponseHandler(LinkRequester owner, String uid, String appKind, String linkUrl) {
        this.owner = owner;
        this.uid = uid;
        this.appKind = appKind;
        this.linkUrl = linkUrl;
    }

    @Override
    public void onSuccess(HttpResponse2<String> responseInfo) {
        Logger.log("request link:" + responseInfo.result);
        try {
            Gson gson = new Gson();
            SuperLinkApi response = gson.fromJson(responseInfo.result, SuperLinkApi.class);
            if (response.isRet()) {
                // Built before the branch so that both the success URL and the fallback reload URL
                // carry the auth params.
                String authParams = LinkRequester.buildAuthParams(uid, response.getOc_token(), appKind);
                if (response.getNextview().equals("html")) {
                    try {
                        // nextvalue is itself JSON text; bad JSON or a missing "url" key falls
                        // into the inner catch, which reloads the link URL with auth params.
                        JSONObject jsonObject = new JSONObject(response.getNextvalue());
                        String url = jsonObject.getString("url");
                        owner.listener.onSuccess(LinkRequester.appendQuery(url, authParams));
                    } catch (Exception e) {
                        owner.listener.onFailure("nextView is not Html", LinkRequester.appendQuery(linkUrl, authParams));
                    }
                } else {
                    owner.listener.onFailure("nextView is not Html", LinkRequester.appendQuery(linkUrl, authParams));
                }
            } else {
                // When ret is false, the reload URL is the plain link URL without auth params.
                owner.listener.onFailure("请求失败:" + response.getMsg(), linkUrl);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            owner.listener.onFailure("解析失败:" + e, linkUrl);
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // Transport failures forward the message with the plain link URL.
        owner.listener.onFailure(msg, linkUrl);
    }
}
