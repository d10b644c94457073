/*
 * LinkRequester callback that loads the resolved address into the fragment's web view on success.
 * On failure it loads the backup address, and the first address is only logged.
 */
package com.eltevio.dgc.fragment;

import com.ixmerel.tools.util.LinkRequester;
import com.ixmerel.tools.util.Logger;

class SuperLinkLoadCallback implements LinkRequester.LinkCallback {
    final SuperLinkFragment fragment;

    SuperLinkLoadCallback(SuperLinkFragment superLinkFragment) {
        fragment = superLinkFragment;
    }

    @Override
    public void onSuccess(String url) {
        Logger.log("url:::" + url);
        fragment.webView.loadUrl(url);
    }

    @Override
    public void onFailure(String url, String backupUrl) {
        Logger.log("url:::" + url + ":" + backupUrl);
        fragment.webView.loadUrl(backupUrl);
    }
}
