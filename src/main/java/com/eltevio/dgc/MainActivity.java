/*
 * Hosts the main screen: a ViewPager of three fragments from MainPagerAdapter, kept in step with
 * the bottom PinDaoMainIndicator. MainPageChangeListener moves the indicator when a page is
 * selected, and MainTabClickListener handles the friend and me buttons. While the activity lives,
 * it holds a binding to the unread-count service, bound in onCreate and unbound in onDestroy. The
 * home fragment reports its channel-edit popup through setPopupShowing, so the back key can close
 * that popup first.
 */
package com.eltevio.dgc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.service.AppNotficationBindService;
import com.eltevio.dgc.widget.pager.PinDaoMainIndicator;

import selnotia.koudaits.R;

/**
 * 主界面：底部导航条下翻首页、专题、我三页；“朋友”打开聊天页面。
 * 开着时绑定未读数轮询服务。
 */
public class MainActivity extends FragmentActivity {
    ViewPager viewPager;
    PinDaoMainIndicator indicator;
    MainPagerAdapter pagerAdapter;
    PopupWindow popupWindow;
    /**
     * Final, so the same connection object passed to bindService is the one handed to
     * unbindService in onDestroy.
     */
    final NotificationServiceConnection serviceConnection = new NotificationServiceConnection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dgc_main);
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // 三页都留着，首页里的子页面才有容器可放
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new MainPageChangeListener(this));

        indicator = (PinDaoMainIndicator) findViewById(R.id.main_indicator);
        indicator.setViewPager(viewPager);
        MainTabClickListener tabListener = new MainTabClickListener(this);
        findViewById(R.id.friend_btn_ll).setOnClickListener(tabListener);
        findViewById(R.id.me_btn_ll).setOnClickListener(tabListener);

        // BIND_AUTO_CREATE starts the service if it is not running, so it lives as long as this
        // binding.
        bindService(new Intent(this, AppNotficationBindService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // When focus comes back, for example after the chat page opened by the friend button
            // closes, the indicator is reset to the button for the page actually shown.
            indicator.setItemChose(MainPageChangeListener.buttonOf(viewPager.getCurrentItem()));
        }
    }

    /** 首页的频道编辑弹窗打开（或关闭）时告知，返回键先关弹窗 */
    public void setPopupShowing(boolean showing, PopupWindow popupWindow) {
        // Keeps the popup only while it is showing; a close call stores null, so onBackPressed
        // falls through to the normal back behaviour.
        this.popupWindow = showing ? popupWindow : null;
    }

    @Override
    public void onBackPressed() {
        // Works because MainPagerAdapter.getItem(0) returns the same HomeFragment instance every
        // time, not a new one.
        if (popupWindow != null) {
            ((HomeFragment) pagerAdapter.getItem(0)).hidePopupWindow();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
