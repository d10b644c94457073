/*
 * Handles the two bottom buttons that MainActivity registers: friend starts FriendListActivity,
 * and any other id turns the pager.
 */
package com.eltevio.dgc;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.activity.FriendListActivity;

import selnotia.koudaits.R;

/**
 * 底部“朋友”打开聊天页面，“我”翻到我的页
 */
class MainTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainTabClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.friend_btn_ll) {
            activity.startActivity(new Intent(activity, FriendListActivity.class));
        } else {
            // Page 2 is the me page in MainPagerAdapter's order.
            activity.viewPager.setCurrentItem(2);
        }
    }
}
