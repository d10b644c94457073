/*
 * Opens UserCsHistoryActivity when clicked, using the MeFragment's host activity as the Intent
 * context.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import selnotia.sns.UserCsHistoryActivity;

/**
 * 打开浏览历史
 */
class HistoryClickListener implements View.OnClickListener {
    final MeFragment me;

    HistoryClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        me.startActivity(new Intent(me.getActivity(), UserCsHistoryActivity.class));
    }
}
