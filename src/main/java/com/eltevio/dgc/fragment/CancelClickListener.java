/*
 * Dismisses the dialog that delivered the click and leaves the current avatar unchanged.
 */
package com.eltevio.dgc.fragment;

import android.content.DialogInterface;

/**
 * 不换头像，关掉对话框
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final MeFragment me;

    CancelClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
