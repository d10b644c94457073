/*
 * Supplies the main pager's three fragments from a fixed array built once with the adapter.
 */
package com.eltevio.dgc;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.eltevio.dgc.fragment.HomeFragment;
import com.eltevio.dgc.fragment.MeFragment;
import com.eltevio.dgc.fragment.SectionFragment;

/**
 * 主界面的三页：首页、专题、我
 */
class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Created once per adapter; getItem hands out these same instances, which MainActivity relies
     * on to reach the home fragment.
     */
    final Fragment[] pages = { new HomeFragment(), new SectionFragment(), new MeFragment() };

    MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
