/*
 * Fragment that shows a link in a SuperLinkWebView. The link travels in the arguments under
 * super_link_key. loadUrl asks LinkRequester to resolve it with the app kind, the stored udid and
 * session id, and the base URL; SuperLinkLoadCallback then loads the resolved or backup address
 * into the web view. Title changes reach the optional OnLinkClickListener through
 * SuperLinkTitleListener, and a DecorViewRefreshTask redraws the window 500 ms after each load
 * starts.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.util.LinkRequester;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.widget.SuperLinkWebView;

import selnotia.koudaits.R;

/**
 * 自定义链接的webView默认显示
 */
public class SuperLinkFragment extends BaseFragment {
    private LinearLayout rootView;
    private ProgressBar progressBar;
    SuperLinkWebView webView;
    private String url;
    OnLinkClickListener listener;
    /**
     * Bound to the thread that constructs the fragment; it runs the delayed redraw.
     */
    private Handler handler = new Handler();

    public static SuperLinkFragment newInstance(String linkUrl) {
        SuperLinkFragment superLinkFragment = new SuperLinkFragment();
        Bundle args = new Bundle();
        // The "" + prefix turns a null link into the string "null", so only an empty linkUrl makes
        // loadUrl skip the request.
        args.putString("super_link_key", "" + linkUrl);
        superLinkFragment.setArguments(args);
        return superLinkFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are inflated, and the link requested, only on the first call; later calls reuse
        // the same root.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.super_link_fragment_layout, container, false);
            initViews();
        }
        // The reused root is detached from any earlier parent, because a view may have only one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        webView = (SuperLinkWebView) rootView.findViewById(R.id.super_link_wv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        loadUrl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadUrl() {
        url = getArguments().getString("super_link_key");
        // An empty link leaves the web view blank and posts no redraw.
        if (!url.equals("")) {
            webView.setProgressBar(progressBar);
            String appId = getActivity().getString(R.string.ibg_kind);
            LinkRequester linkRequester = new LinkRequester(new SuperLinkLoadCallback(this));

            linkRequester.requestLink(url,
                    appId,
                    AppPreferences.getInstance().getUdid(),
                    AppPreferences.getInstance().getSessionId(),
                    ImageUrlBuilder.baseUrl,
                    null,
                    null);

            webView.setTitleListener(new SuperLinkTitleListener(this));
            // Each loadUrl call, including each refresh, posts another redraw 500 ms later.
            handler.postDelayed(new DecorViewRefreshTask(this), 500);
        }
    }

    /**
     * webView可后退时后退一次
     * @return 是否已后退
     */
    public boolean goBack() {
        boolean isGoBack = false;
        Logger.log(this.getUserVisibleHint() + "this.getUserVisibleHint()");
        // Only an attached, user-visible fragment consumes the back action; otherwise, or when the
        // web view has no history to return to, the result is false.
        if (this.isAdded() && this.getUserVisibleHint()) {
            if (webView.canGoBack()) {
                webView.goBack();
                isGoBack = true;
            }
        }
        return isGoBack;
    }

    public void reload() {
        // webView stays null until onCreateView has run, so reload does nothing before then.
        if (this.isAdded()&&webView != null)
            webView.reload();
    }

    public void refresh() {
        if (this.isAdded()) {
            // Unlike reload, this resolves the link again from the arguments and loads it through
            // LinkRequester.
            loadUrl();
        }
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each new page title; setting a listener is optional, and the field may be null.
     */
    public interface OnLinkClickListener {

        void onLinkClick(String title);

    }
}
