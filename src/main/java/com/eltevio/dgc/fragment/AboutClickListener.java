/*
 * Opens MoreInfoWebViewActivity when clicked. It uses the host activity of the MeFragment as the
 * Intent context and starts the activity through the fragment.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import selnotia.post.MoreInfoWebViewActivity;

/**
 * 打开“关于应用”网页
 */
class AboutClickListener implements View.OnClickListener {
    final MeFragment me;

    AboutClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        me.startActivity(new Intent(me.getActivity(), MoreInfoWebViewActivity.class));
    }
}
