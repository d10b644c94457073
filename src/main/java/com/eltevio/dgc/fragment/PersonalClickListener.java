/*
 * Opens PersonalPageActivity for the fragment's own uid, passed as the "user_id" extra. If uid is
 * still null, the extra is null.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.PersonalPageActivity;

/**
 * 打开自己的个人主页
 */
class PersonalClickListener implements View.OnClickListener {
    final MeFragment me;

    PersonalClickListener(MeFragment me) {
        this.me = me;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(me.getActivity(), PersonalPageActivity.class);
        intent.putExtra("user_id", me.uid);
        me.startActivity(intent);
    }
}
