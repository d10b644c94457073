/*
 * WebView that enables JavaScript, DOM storage and file access, reports load progress to an
 * optional ProgressBar and page titles to an optional TitleListener, and routes link clicks. After
 * each page finishes, and only once setStartClass has set startClass, it injects script that turns
 * target="_blank" links into newtab: URLs. shouldOverrideUrlLoading opens those in startClass as a
 * new activity, sends tel: links to the dialer and loads http(s) links in this view. All three
 * constructors run initWebView, so settings and clients match however the view is created.
 */
package com.ixmerel.tools.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmerel.tools.util.DeviceUtil;
import com.ixmerel.tools.util.LinkRequester;
import com.ixmerel.tools.util.Logger;

public class SuperLinkWebView extends WebView {

    /**
     * Receives each title the page reports through ChromeClient.onReceivedTitle.
     */
    public interface TitleListener {
        public void onTitleChanged(String  title);
    }


    private Context context;
    private ProgressBar progressBar;
    private TitleListener titleListener;
    private String title;

    private Class<?> startClass;
    private String postId;
    private String authParams;


    public SuperLinkWebView(Context context) {
        super(context);

        initWebView(context);
    }

    public SuperLinkWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initWebView(context);
    }

    public SuperLinkWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initWebView(context);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    /**
     * Call this before pages load: the newtab rewrite in onPageFinished and the launch in
     * shouldOverrideUrlLoading both need startClass. authParams is passed to
     * LinkRequester.appendQuery with each opened link.
     */
    public void setStartClass(Class<?> cls, String postId, String title, String authParams) {
        this.startClass = cls;
        this.postId = postId;
        this.title = title;
        this.authParams = authParams;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView(Context context) {

        this.context = context;
        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setNeedInitialFocus(true);


        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());


        // removeJavascriptInterface exists from Honeycomb on, hence the version check; it removes
        // the interface registered under that name from the pages' script context.
        if (DeviceUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Without a progress bar the method returns early, before calling super.
            if (null == progressBar) {
                return;
            }

            progressBar.setProgress(newProgress);
            // Hidden at 100; onPageStarted makes it visible again at 0 for the next load.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            }

            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (null != titleListener) {
                titleListener.onTitleChanged(title);
            }

        }
    }


    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (null != progressBar) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true tells the WebView the URL was handled here, and false lets it load
            // the URL itself.
            boolean overrideUrl = false;

            // -1 stands when no hit test result is available and matches none of the type checks
            // below.
            int type = -1;
            final HitTestResult hitTestResult = getHitTestResult();
            if (null != hitTestResult) {
                type = hitTestResult.getType();
            }

            // The body runs once, since null != null is false; each break is an early exit with
            // overrideUrl already set.
            do {

                // A "tel:" URL goes to the dialer, even if the hit type is not PHONE_TYPE.
                if (type == HitTestResult.PHONE_TYPE
                    || url.startsWith("tel:")) {
                    Intent dial = new Intent();
                    dial.setAction(Intent.ACTION_DIAL);
                    dial.setData(Uri.parse(url));
                    context.startActivity(dial);
                    overrideUrl = true;
                    break;
                }


                // 判断是否是我们的特殊链接.
                if (url.startsWith("newtab:")) {
                    // Drops the 7-character newtab: prefix, so newtab: followed by an http URL
                    // leaves just the http URL. If startClass or postId is missing, the stripped
                    // URL falls through to the checks below.
                    url = url.substring(7,
                                        url.length());
                    if (null == startClass || null == postId) {
                        Logger.log("should call setStartClass() first !");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, startClass);
                        Bundle bundle = new Bundle();
                        bundle.putString("post_id", postId);
                        // Concatenating with "" stores a null title as the text null rather than
                        // as null.
                        bundle.putString("title", "" + title);
                        bundle.putString("load_url",
                                         LinkRequester.appendQuery(url,
                                                                   authParams));
                        intent.putExtra("data", bundle);
                        context.startActivity(intent);

                        overrideUrl = true;
                        break;
                    }

                }


                // 未知链接，不是我们的特殊链接也不是电话
                if (type == HitTestResult.UNKNOWN_TYPE) {
                    Logger.log("UNKNOWN_TYPE:" + url);
                    overrideUrl = false;
                    break;
                } else if (!isHttpUrl(url)) {
                    Logger.log("shouldOverrideUrlLoading:" + url);
                    overrideUrl = false;
                    break;
                } else {
                    Logger.log("shouldOverrideUrlLoading:" + url);
                    view.loadUrl(url);
                    overrideUrl = true;
                    break;
                }

            }
            while (null != null);

            return overrideUrl;
        }

        /**
         * Compares the scheme case-insensitively, so HTTPS counts, while a null URL or one without
         * a scheme gives false.
         */
        private boolean isHttpUrl(String url) {
            if (null == url) {
                return false;
            }
            String scheme = Uri.parse(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }


        @Override
        public void onPageFinished(WebView view, final String url) {

            super.onPageFinished(view, url);

            // Rewrite target="_blank" links to the newtab: scheme so they open in the start class.
            if (null != startClass) {
                // Runs after every finished page because each load replaces the document. Links
                // already rewritten no longer have target _blank, so they are not prefixed twice.
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a');" +
                             "if (allLinks) {" +
                             "var i;" +
                             "for (i=0; i<allLinks.length; i++) {" +
                             "var link = allLinks[i];" +
                             "var target = link.getAttribute('target');" +
                             "if (target && target == '_blank'){" +
                             "link.setAttribute('target','_self');" +
                             "link.setAttribute('href','newtab:'+link.href);" +
                             "}" +
                             "}" +
                             "}");
            }

            Logger.log("onPageFinished:" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Shows the error code and description as a short toast.
            Toast.makeText(context,
                           " " + errorCode + ":" + description,
                           Toast.LENGTH_SHORT)
                 .show();

        }

    }

}
