/*
 * Opens MyCardActivity when clicked, using the MeFragment's host activity as the Intent context.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import selnotia.circle.MyCardActivity;

/**
 * 打开我的名片
 */
class CardClickListener implements View.OnClickListener {
    final MeFragment me;

    CardClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        me.startActivity(new Intent(me.getActivity(), MyCardActivity.class));
    }
}
