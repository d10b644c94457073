/*
 * Handles the confirm button of the not-logged-in prompt on the channel creation screen by opening
 * the login screen; which button was pressed is ignored.
 */
package com.eltevio.dgc.activity;

import android.content.DialogInterface;
import android.content.Intent;

import selnotia.basic.UserLoginActivity;

/**
 * 未登录提示点“确定”：去登录
 */
class LoginDialogListener implements DialogInterface.OnClickListener {
    final CreatePindaoActivity activity;

    LoginDialogListener(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }
}
