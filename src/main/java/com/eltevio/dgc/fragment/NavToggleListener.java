/*
 * Toggles HomeFragment's tab-edit popup: hides it when it is showing, otherwise switches the arrow
 * icon, shows the hint bar and opens the popup.
 */
package com.eltevio.dgc.fragment;

import android.view.View;

import selnotia.koudaits.R;

class NavToggleListener implements View.OnClickListener {
    final HomeFragment home;
    NavToggleListener(HomeFragment home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        if(home.isPopupShowing()){
            home.hidePopupWindow();
        }else{
            home.navJtIcon.setBackgroundResource(R.drawable.home_tab_pop_jt_);
            home.popWinHintLayout.setVisibility(View.VISIBLE);
            home.showPopupWindow();
        }
    }
}
