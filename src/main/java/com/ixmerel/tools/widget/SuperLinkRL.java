package com.ixmerel.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that posts the stored session values plus a caller-supplied "app_kind" to a URL. The
 * reply goes to a SuperLinkRequestCallback built from this view, the app kind, the target layout
 * and the URL.
 */
public class SuperLinkRL extends RelativeLayout {

    /**
     * Static, so one list is shared by every instance and outlives any single view.
     */
    public static List<WebView> webViews = new ArrayList<WebView>();

    String userId;
    private String sessionId;

    private String secretKey;
    private String gps;
    private String refer;

    Context context;
    Class<?> startClass;
    String postId;
    String postTitle;

    public SuperLinkRL(Context context) {
        this(context, null);

        this.context = context;
    }

    public SuperLinkRL(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
    }

    public SuperLinkRL(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public void setStartClass(Class<?> cls, String postId, String title) {
        this.startClass = cls;
        this.postId = postId;
        this.postTitle = title;
    }

    /**
     * Call this before postRequest: the fields are read only at request time, and any left unset
     * are passed on as null.
     */
    public void setParams(String userId, String sessionId, String secretKey, String gps, String refer) {
        this.userId = userId;
        this.sessionId = sessionId;

        this.secretKey = secretKey;
        this.gps = gps;
        this.refer = refer;
    }

    public void postRequest(String appKind, String ibgUrl, RelativeLayout relativeLayout) {
        HttpClient httpClient = new HttpClient();

        RequestParams params = new RequestParams();
        // Arguments alternate key, value. "app_kind" carries appKind, and "csret" is always
        // "json". Keep the count even when adding entries, or every later key and value shift out
        // of place.
        params.addParams("app_kind",
                   appKind,
                   "csret",
                   "json",
                   "uid",
                   userId,
                   "s_id",
                   sessionId,

                   "secret_key",
                   secretKey,
                   "gps",
                   gps,
                   "refer",
                   refer

                   );

        httpClient.send(HttpRequest.HttpMethod.POST,
                           ibgUrl,
                           params,
                           new SuperLinkRequestCallback(this,
                                 appKind,
                                 relativeLayout,
                                 ibgUrl));


    }
}
