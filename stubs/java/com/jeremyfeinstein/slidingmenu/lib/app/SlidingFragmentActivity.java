// Stands in for SlidingMenu's SlidingFragmentActivity: a support FragmentActivity whose content
// view is laid above a SlidingMenu and whose behind view is the menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutId) {
        setContentView(getLayoutInflater().inflate(layoutId, null));
    }

    @Override
    public void setContentView(View v) {
        slidingMenu.setContent(v);
        if (slidingMenu.getParent() == null)
            super.setContentView(slidingMenu);
    }

    public void setBehindContentView(int layoutId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutId, null));
    }

    /** Slides the menu away, back to the content. */
    public void hideMenu() {
        slidingMenu.showContent(true);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
