/*
 * Opens the settings activity from MeFragment, with a user_start extra set to true.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.HuashuoSettingActivity;

class MeSettingClickListener implements View.OnClickListener {
    final MeFragment me;
    MeSettingClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent(me.getActivity(), HuashuoSettingActivity.class);
        intent.putExtra("user_start", true);
        me.startActivity(intent);
    }
}
