/*
 * Opens UserInfoActivity when clicked, using the MeFragment's host activity as the Intent context.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import selnotia.basic.UserInfoActivity;

/**
 * 打开个人资料
 */
class InfoClickListener implements View.OnClickListener {
    final MeFragment me;

    InfoClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        me.startActivity(new Intent(me.getActivity(), UserInfoActivity.class));
    }
}
