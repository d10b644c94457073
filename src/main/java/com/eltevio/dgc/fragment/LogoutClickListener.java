/*
 * Either starts the login screen or logs the user out. The user counts as logged in only when the
 * user name in AppPreferences is non-empty.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.prefs.AppPreferences;

import de.greenrobot.event.EventBus;
import selnotia.basic.UserLoginActivity;
import selnotia.koudaits.DGCUserHomeActivity;
import selnotia.store.PrefStore;

/**
 * 已登录时退出登录（清掉两处存的帐号信息并通知各页面），未登录时打开登录页
 */
class LogoutClickListener implements View.OnClickListener {
    final MeFragment me;

    LogoutClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        AppPreferences prefs = AppPreferences.getInstance();
        String name = prefs.getUserName();
        // A null or empty name means nobody is logged in, so the click only opens the login page
        // and changes nothing.
        if (name == null || name.length() == 0) {
            me.startActivity(new Intent(me.getActivity(), UserLoginActivity.class));
            return;
        }
        // The account is stored in two places, the PrefStore used by DGCUserHomeActivity and
        // AppPreferences, so both are cleared.
        DGCUserHomeActivity.logout(new PrefStore(me.getActivity()));
        prefs.setUserName(null);
        prefs.setPhoneNum(null);
        prefs.setUserImgId(null);
        prefs.setSessionId(null);
        // The event is posted after the preferences are cleared, so subscribers that reread them
        // on logout_event see the logged-out state.
        EventBus.getDefault().post(new LoginStatusEvent("logout_event"));
    }
}
