/*
 * Forwards each web-view title change to the fragment's OnLinkClickListener when one is set; the
 * "" + prefix turns a null title into "null".
 */
package com.eltevio.dgc.fragment;

import com.ixmerel.tools.widget.SuperLinkWebView;

class SuperLinkTitleListener implements SuperLinkWebView.TitleListener {
    final SuperLinkFragment fragment;

    SuperLinkTitleListener(SuperLinkFragment superLinkFragment) {
        fragment = superLinkFragment;
    }

    @Override
    public void onTitleChanged(String title) {
        if (fragment.listener != null)
            fragment.listener.onLinkClick("" + title);
    }
}
