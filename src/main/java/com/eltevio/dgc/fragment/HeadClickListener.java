/*
 * Clicking the avatar makes the fragment show its change-avatar dialog.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

/**
 * 点头像换头像
 */
class HeadClickListener implements View.OnClickListener {
    final MeFragment me;

    HeadClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        me.showDialog();
    }
}
