/*
 * Supplies ViewPager pages as fragments kept in a FragmentManager under a tag built from the
 * container id and item id. instantiateItem and destroyItem open one shared transaction that
 * finishUpdate commits and executes, so changes are batched until the pager ends an update.
 * setPrimaryItem tracks the current fragment and flips menu visibility and the user-visible hint
 * so that only it is marked visible. destroyItem queues nothing, so fragments stay in the manager
 * once added, and saveState and restoreState keep no state.
 */
package com.ixmerel.tools.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixmerel.tools.util.Logger;

/**
 * Pager adapter that keeps its fragments in the FragmentManager under a tag per position
 * and replaces a cached fragment when it no longer matches the item class.
 */
public abstract class TabFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Transaction opened by instantiateItem or destroyItem and closed by finishUpdate; null when
     * nothing is pending.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Fragment last passed to setPrimaryItem.
     */
    private Fragment currentFragment = null;


    public TabFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);


    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        // Do we already have this fragment?
        String name = makeTag(container.getId(), itemId);
        // The tag lookup finds a fragment added on an earlier pass for the same container and item
        // id.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // getItem runs even when a cached fragment exists, so its class can be tested against
            // getItemClass.
            Fragment newFragment = getItem(position);
            // When the fresh instance matches getItemClass, the cached fragment is reattached and
            // the fresh one is discarded.
            if (getItemClass() != null && getItemClass().isInstance(newFragment)) {
                currentTransaction.attach(fragment);
            } else if(getItemClass()!=null && getItemClass().isInstance(fragment)){
                currentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                currentTransaction.remove(fragment);
                currentTransaction.add(container.getId(), newFragment, makeTag(container.getId(), itemId));
                Logger.log("替换新的"+newFragment);
                fragment = newFragment;
            } else {
                Logger.log("isDetached()"+fragment+fragment.isDetached());
                // In any other case the cached fragment is kept and is attached only if it is
                // detached.
                if (fragment.isDetached()) {
                    currentTransaction.attach(fragment);
                }
            }
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment, makeTag(container.getId(), itemId));
        }
        // Pages other than the current primary start hidden; setPrimaryItem later marks the one
        // being shown.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Opens a transaction but queues no removal or detach, so the page's fragment stays added.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss allows the commit after state has been saved, and
            // executePendingTransactions applies it right away instead of later on the main loop.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return a unique identifier for the item at the given position.
     * <p/>
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * For example, container id 5 and item id 2 give "android:switcher:5:2".
     */
    private static String makeTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }


    /**
     * Class that instantiateItem tests both the cached and the fresh fragment against; returning
     * null means cached fragments are always kept.
     */
    public abstract Class<?> getItemClass();
}
