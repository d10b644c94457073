/*
 * Handles a long press by showing a long toast with the version string resource and the current
 * server path from ServicePathManager.
 */
package com.eltevio.dgc.fragment;

import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.net.ServicePathManager;

/**
 * 长按“关于”显示版本号和所连的服务器
 */
class AboutLongClickListener implements View.OnLongClickListener {
    final MeFragment me;

    AboutLongClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public boolean onLongClick(View v) {
        String info = "版本:" + me.getString(R.string.version) + " 服务器:"
                + new ServicePathManager(me.getActivity()).getServicePath();
        Toast.makeText(me.getActivity(), info, Toast.LENGTH_LONG).show();
        // Returning true marks the long press as consumed, so Android does not also fire the
        // normal click that opens the about page.
        return true;
    }
}
